/*
 * Runs a script-driven point-and-click game inside one Android activity. loadScript indexes a raw
 * script resource into per-line byte offsets and tables of 'N' scene rows and 'g' label rows.
 * runAnalysis interprets the comma-separated commands of one line, changing shared state: the
 * string flags map, the image, button and icon layers, hotspot and button hit regions, message
 * lists and scriptRow. onHotspotTouch matches taps against those regions and moves scriptRow
 * through jumpToLabel and jumpToLabelTarget. saveGame and restoreFlags copy flags to and from
 * SharedPreferences. onCreate must run first, because it sets the screen ratios, status bar
 * height, font size and views that the drawing and layout methods read.
 */
package ltd.pte.wavea.murderousintent;

import android.app.Activity;
import android.app.Application;
import android.compat.graphics.BitmapConfigs;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.sound.SoundPlayer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.gcm.GCMRegistrar;

import dg.view.OptionView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.adlantis.android.AdlantisView;

import net.nend.android.NendAdView;

/**
 * Activity that owns all game state in instance fields. Helper runnables, listeners and views
 * receive this instance and read or write its package-visible fields directly, so most state
 * changes here are visible to them without any getters.
 */
public class MurderousIntent
    extends Activity
{

    /**
     * Fixes the table sizes and layout constants. rowIndex holds at most 8191 script lines.
     * sceneRows, jumpRows, labelRows and labelReturnRows have 255 entries, so scene, 'g' and 'z'
     * numbers in the script must stay below 255. The 480 by 360 design area with unit 240 is the
     * coordinate space script positions are given in; ratioW and ratioH are replaced in onCreate.
     */
    public MurderousIntent()
    {
        // rowIndex[row][0] is a byte offset into scriptBytes and rowIndex[row][1] the line's byte
        // length, both filled by loadScript and read through readScriptString.
        rowIndex = new int[8191][2];
        // sceneRows[n] is the row of the line that starts with 'N' and number n; 0 marks a scene
        // number with no line.
        sceneRows = new int[255];
        rowBounds = new int[255];
        flagIndex = new int[255];
        messageColor = new int[4];
        pendingRow = 0;
        leftEnabled = true;
        rightEnabled = true;
        backEnabled = true;
        leftScene = null;
        rightScene = null;
        backScene = null;
        savedLeftScene = null;
        savedRightScene = null;
        savedBackScene = null;
        // loopEnds[scene] holds the row of a WL line with arguments in that scene; 0 means none,
        // and the L command and area taps branch on that.
        loopEnds = new int[255];
        maxDepth = 2;
        currentDepth = 0;
        labelRows = new int[255];
        jumpRows = new int[255];
        sortedJumpRows = new int[255];
        analysisActive = false;
        loopJumping = false;
        jumpPending = false;
        skipHotspot = false;
        unusedCounter = 0;
        waitingInput = false;
        waitTitlePending = false;
        waitingTime = false;
        redrawNeeded = false;
        renderState = 1;
        modeFirst = 1;
        modeSecond = 2;
        modeThird = 3;
        barHeight = 120;
        gridSize = 250;
        maxRows = 200;
        labelBarHeight = 120;
        buttonHeight = 76;
        // designWidth / designUnit is integer division, 480 / 240 = 2, and several position
        // formulas multiply script coordinates by this 2 before applying ratioW or ratioH.
        designWidth = 480;
        designHeight = 360;
        designUnit = 240;
        // Placeholders only: onCreate sets ratioW to screen width / 480 and copies it into ratioH,
        // so both scale by width.
        ratioW = 2.0F;
        ratioH = 2.0F;
        deviceDensity = 1.0F;
        unusedScale = 0.0F;
        minLayoutHeight = 800;
        customScale = 0.0F;
        zeroValue = 0;
        oneValue = 1;
        positionMode = 0;
        positionScale = 1.0F;
        areaScale = 0.0F;
        iconWidth = 0;
        iconHeight = 0;
        itemMarginX = 0;
        itemWidth = 0;
        itemHeight = 0;
        itemIconPrefix = "item_icon_";
        aboutItemEnabled = false;
        // Item n (0-based) owns hotspot id 150 + n, so at most 50 items fit the range 150 to 199;
        // id 200 is the about-item hotspot.
        itemHotspotStart = 150;
        itemHotspotEnd = 199;
        popupHotspot = 200;
        // These ids serve both as draw orders of DrawItems in buttonLayer and as string keys in
        // buttonRegions, so removing a button needs removeButton and a buttonRegions.remove with
        // the same id.
        optionButtonId = 49;
        saveButtonId = 50;
        extraButtonId = 51;
        leftButtonId = 101;
        rightButtonId = 102;
        backButtonId = 103;
        closeButtonId = 104;
        // Popup hotspot ids 18 to 25; jumpToLabel 'C' clears exactly this range and onHotspotTouch
        // gives it its own priority group.
        popupStartId = 18;
        popupEndId = 25;
        // Compared case-insensitively with 'g' labels in backupScenes and in popup taps;
        // popupLabelB makes a popup tap return to returnRow instead of jumping.
        popupLabelA = "g148";
        popupLabelB = "g149";
        maxPopupA = 3;
        maxPopupB = 3;
        // Status bar height guesses per density bucket (120, 160, 240, 320, 480 dpi) chosen in
        // onCreate; onWindowFocusChanged later replaces the chosen value with the measured one.
        statusBarDp120 = 19;
        statusBarDp160 = 25;
        statusBarDp240 = 38;
        statusBarDp320 = 50;
        statusBarDp480 = 76;
        // Font sizes per density bucket; fontSize shifts message y positions up by half its value
        // and sizes text fields when no width is given.
        fontSizeDp120 = 12;
        fontSizeDp160 = 16;
        fontSizeDp240 = 24;
        fontSizeDp320 = 32;
        fontSizeDp480 = 48;
        locale = "en";
        statusBarHeight = 0;
        fontSize = 0;
        itemIconBaseId = 150;
        lastSelected = -1;
        inputLength = 0;
        sceneArgs = new String[3];
        soundEnabled = true;
        needsRedraw = false;
        cachedBitmap = null;
        popupOpen = false;
        exitRequested = false;
        // Every value stored in flags is a String holding an integer, and readers parse it with
        // Integer.parseInt, so a non-numeric value throws NumberFormatException at the next read.
        flags = new HashMap();
        hotspotAreas = new HashMap();
        buttonRegions = new HashMap();
        imagePrefixes = new HashMap();
        imageSeries = new HashMap();
        imageSeriesAlt = new HashMap();
        unusedMap = new HashMap();
        imageFileNames = new HashMap();
        fixedImageNames = new HashMap();
        displayMode = 1;
        paint = null;
        handler = new Handler();
        itemIcons = new HashMap();
        activeItems = new ArrayList();
        // TreeSets of DrawItem, so DrawItem must be comparable and two items that compare equal
        // cannot both be held in one layer.
        imageLayer = new TreeSet();
        buttonLayer = new TreeSet();
        itemIconLayer = new TreeSet();
        messages = new ArrayList();
        flagMessages = new ArrayList();
        registMessages = new ArrayList();
        flagMessagesWide = new ArrayList();
        registMessagesWide = new ArrayList();
        pendingTexts = new ArrayList();
        unusedList = new ArrayList();
        hotspotStrings = new ArrayList();
        // Tracks the script's text input fields and their expected answers; hideKeyboard and
        // checkPassword iterate a copy of its answer map.
        inputManager = new InputFieldManager(this);
        hotspotsDisabled = false;
        optionViewShown = false;
        rootLayout = null;
        adOffsetY = 0;
        adRequest = new AdRequest();
        adHeight = 0;
        adUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
        interstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        interstitialEnabled = true;
        currentLabel = "";
        returnRow = 0;
        returnPending = false;
        itemIconsShown = false;
        gameOverFlag = false;
        overlayShown = false;
        overlayFrame = null;
        overlayView = null;
        textInput = new TextRenderer(this);
        adsEnabled = false;
        adlantisKey = "YOUR_ADLANTIS_PUBLISHER_ID";
        deviceLocale = "en";
        adlantisEnabled = false;
        gcmEnabled = true;
        transitionDone = true;
        partyTrackEnabled = true;
        partyTrackAppId = 0;
        partyTrackKey = "YOUR_PARTYTRACK_APP_KEY";
        nendApiKey = "YOUR_NEND_API_KEY";
        nendSpotId = 0;
        nendEnabled = false;
        adTopMargin = 0;
        activity = null;
        backgroundShown = false;
        overlayContainer = null;
        // Volume in percent; divided by 100 before soundPlayer.setVolume, so 60 gives 0.6.
        volumePercent = 60;
        labelReturnRows = new int[255];
    }

    /**
     * Ends a transition begun by scheduleTransition. The pending task is dropped under its own
     * lock, and a RefreshRunnable is posted to the UI handler before transitionDone is set back to
     * true.
     */
    final void finishTransition()
    {
        if(pendingTask != null)
            synchronized(pendingTask)
            {
                pendingTask = null;
            }
        handler.post(new RefreshRunnable(this));
        transitionDone = true;
    }

    /**
     * Sizes a decoded bitmap for the screen. The target size is the bitmap size times ratioW or
     * ratioH divided by deviceDensity: a 300 px wide image with ratioW 1.5 and density 2.0 becomes
     * 225 px. When that still fits the screen width and no customScale is set, one scaled copy is
     * made; otherwise a second pass shrinks it by customScale or by the smaller of screen/bitmap
     * width and height ratios, e.g. 900 px on a 720 px screen gives 0.8. The caller keeps and
     * recycles the source.
     */
    private Bitmap scaleToScreen(Bitmap source)
    {
        float w = ratioW;
        float h = ratioH;
        int bitmapWidth = Math.round((source.getWidth() * w) / deviceDensity);
        int bitmapHeight = Math.round((source.getHeight() * h) / deviceDensity);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Bitmap sFlag;
        if(bitmapWidth <= screenWidth && customScale == 0.0F)
        {
            sFlag = Bitmap.createScaledBitmap(source, bitmapWidth, bitmapHeight, true);
        } else
        {
            Bitmap scaled = Bitmap.createScaledBitmap(source, bitmapWidth, bitmapHeight, true);
            Matrix scaleMatrix = new Matrix();
            float scale = customScale > 0.0F ? customScale : Math.min((float)screenWidth / (float)bitmapWidth, (float)screenHeight / (float)bitmapHeight);
            scaleMatrix.postScale(scale, scale);
            sFlag = Bitmap.createBitmap(scaled, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, true);
            // The intermediate copy is freed once createBitmap has drawn it through the matrix
            // into the returned bitmap.
            scaled.recycle();
        }
        return sFlag;
    }

    /**
     * Returns a filtered copy of exactly w by h pixels; the source is left for the caller to
     * recycle.
     */
    private static Bitmap scaleBitmap(Bitmap source, int w, int h)
    {
        Matrix m = new Matrix();
        m.postScale(w, h);
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * Resolves a drawable by name prefix + number. For any locale other than the string "ja" a "_"
     * + locale suffix is tried first, e.g. prefix "ev_", number 3, locale "en" looks up "ev_3_en";
     * when that id is 0 the plain "ev_3" is used. If neither exists, the id stays 0 and
     * decodeResource returns null.
     */
    private Bitmap loadImage(String prefix, int no)
    {
        String resurce = (new StringBuilder(String.valueOf(prefix))).append(no).toString();
        if(locale != "ja")
            resurce = (new StringBuilder(String.valueOf(resurce))).append("_").append(locale).toString();
        int resourceId = getResources().getIdentifier(resurce, "drawable", getPackageName());
        if(resourceId == 0)
        {
            resurce = (new StringBuilder(String.valueOf(prefix))).append(no).toString();
            resourceId = getResources().getIdentifier(resurce, "drawable", getPackageName());
        }
        // Decoding uses the preferred config from BitmapConfigs and purgeable pixels, as the other
        // script image loaders do.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = BitmapConfigs.preferredConfig(this);
        opt.inPurgeable = true;
        return BitmapFactory.decodeResource(getResources(), resourceId, opt);
    }

    /**
     * Copies length bytes from offset and decodes them with the platform default charset; offset +
     * length must lie inside scriptBytes or the loop throws ArrayIndexOutOfBoundsException.
     */
    String readScriptString(int offset, int length)
    {
        byte buf[] = new byte[length];
        for(int i = 0; i < length; i++)
            buf[i] = scriptBytes[offset + i];

        return new String(buf);
    }

    /**
     * Rebuilds the text of segments from fromIndex on, joined by commas, and returns null when
     * segments is null or has no element at fromIndex. runAnalysis uses it to get the rest of a
     * line after a command: ["SR1=2","N","g"] from 1 gives "N,g", and a consumed count of 255
     * gives null and ends the line.
     */
    private static String joinFrom(String segments[], int fromIndex)
    {
        if(segments != null && segments.length > fromIndex)
        {
            String result = "";
            int idx = 0;
            for(String seg : segments)
            {
                if(idx >= fromIndex)
                    result = (new StringBuilder(String.valueOf(result))).append(",").append(seg).toString();
                idx++;
            }
            if(result.equals(""))
                return null;
            else
                return result.substring(1);
        } else
        {
            return null;
        }
    }

    /**
     * Joins arr with separator after each element and then cuts the final separator; an empty
     * array gives "".
     */
    private static String joinWith(String arr[], String separator)
    {
        StringBuilder builder = new StringBuilder();
        for(String s : arr)
        {
            builder.append(s);
            builder.append(separator);
        }

        int len = builder.length();
        if(len > 0)
            builder.setLength(len - separator.length());
        return builder.toString();
    }

    /**
     * Hides the close button by removing its sprite and its hit region; dropping only the sprite
     * would leave an invisible tappable region.
     */
    private void hideCloseButton()
    {
        removeButton(closeButtonId);
        buttonRegions.remove(Integer.toString(closeButtonId));
    }

    /**
     * Handles the PG command. Stores [prefix, imageNo - 1] in imageSeriesAlt under depth, so drawn
     * images go to buttonLayer; the script's imageNo is 1-based and is stored 0-based. If the slot
     * has an index file with a name at that position, the name goes into fixedImageNames, which
     * drawing checks first. Example: slot 2 with prefix "ev", imageNo 3, depth 40 stores ["ev",
     * "2"] and fileNames[2].
     */
    private void registerImageSeries(int slotNo, int imageNo, int depth)
    {
        String str_debug = "ImageLoadGlobal: " + slotNo + ", " + imageNo + ", " + depth;
        String prefix = "";
        if(imagePrefixes.get(slotNo) != null)
            prefix = (String)imagePrefixes.get(slotNo);
        String dbgPrefix = "depth, prefix, imageNo: " + depth + ", " + prefix + ", " + Integer.toString(imageNo - 1);
        imageSeriesAlt.put(depth, new String[] {
            prefix, Integer.toString(imageNo - 1)
        });
        if(imageFileNames.get(slotNo) != null)
        {
            String fileNames[] = (String[])imageFileNames.get(slotNo);
            int index = imageNo - 1;
            if(fileNames.length > index)
            {
                String fileName = fileNames[index];
                if(fileName != null)
                    fixedImageNames.put(depth, fileName);
            }
        }
    }

    /**
     * Draws a registered image at pixel position x, y. The bitmap comes from fixedImageNames, then
     * imageSeries, then imageSeriesAlt, in that order; with no entry at all prefix "" and number 0
     * are used. Alt-series images are added to buttonLayer as they are, while the others first
     * remove every imageLayer item with the same order and then mark needsRedraw.
     */
    private void drawItemImage(int layer, int key, int x, int y)
    {
        float pos_x = x;
        float pos_y = y;
        int img_flag;
        String fileName;
        Bitmap buttonBitmap;
        if(fixedImageNames.get(key) != null)
        {
            fileName = (String)fixedImageNames.get(key);
            buttonBitmap = loadImageByName(fileName);
            img_flag = 0;
        } else
        {
            int imageNo;
            String prefix;
            if(imageSeries.get(key) != null)
            {
                String data[] = (String[])imageSeries.get(key);
                prefix = data[0];
                imageNo = Integer.parseInt(data[1]);
                img_flag = 0;
            } else
            if(imageSeriesAlt.get(key) != null)
            {
                String data[] = (String[])imageSeriesAlt.get(key);
                prefix = data[0];
                imageNo = Integer.parseInt(data[1]);
                img_flag = 1;
            } else
            {
                img_flag = 0;
                imageNo = 0;
                prefix = "";
            }
            // The recorded name is prefix_number, the same base name loadImage looks up before
            // adding any locale suffix.
            fileName = (new StringBuilder(String.valueOf(prefix))).append("_").append(imageNo).toString();
            buttonBitmap = loadImage((new StringBuilder(String.valueOf(prefix))).append("_").toString(), imageNo);
        }
        Bitmap effectBitmap = scaleToScreen(buttonBitmap);
        // The unscaled bitmap is no longer needed once scaleToScreen has returned its copy.
        buttonBitmap.recycle();
        DrawItem obj_draw = new DrawItem(this, effectBitmap, pos_x, pos_y, 1, layer, fileName);
        if(img_flag != 0)
        {
            buttonLayer.add(obj_draw);
        } else
        {
            clearItemLayer(layer);
            imageLayer.add(obj_draw);
            needsRedraw = true;
        }
    }

    /**
     * Lays out item icons for a run of count items from item number start. Icon size, margin, cell
     * width and height are each computed only while still 0, so the first call fixes them: density
     * 2, width 60, iconW 48 give iconWidth 96, itemWidth 120 and margin (120 - 96) / 2 = 12. Each
     * found icon is cached in itemIcons and gets a hotspot 150 + item number.
     */
    private void addItemIcons(int start, int count, int row, int width, int height, int iconW, int iconH)
    {
        float density = getResources().getDisplayMetrics().density;
        iconWidth = iconWidth > 0 ? iconWidth : Math.round((float)iconW * density);
        iconHeight = iconHeight > 0 ? iconHeight : Math.round((float)iconH * density);
        itemMarginX = itemMarginX > 0 ? itemMarginX : Math.round(((float)width * density - (float)iconWidth) / 2.0F);
        itemWidth = itemWidth > 0 ? itemWidth : Math.round((float)width * density);
        itemHeight = itemHeight > 0 ? itemHeight : Math.round((float)height * density);
        boolean no_about = false;
        // Looks for an already drawn about item so it is added at most once.
        for(Iterator iterator = buttonLayer.iterator(); iterator.hasNext();)
        {
            DrawItem di_obj = (DrawItem)iterator.next();
            if(di_obj.getFileName().compareTo("about_item") == 0)
            {
                no_about = true;
                break;
            }
        }

        // The about item sits in column 7 of the second row and uses popupHotspot, with no label,
        // so a tap on it is handled as a plain popup-related id in onHotspotTouch.
        if(!no_about && aboutItemEnabled)
        {
            int aboutResourceId = getResources().getIdentifier("about_item", "drawable", getPackageName());
            BitmapFactory.Options aOpt = new BitmapFactory.Options();
            Bitmap about_bitmap = scaleBitmap(BitmapFactory.decodeResource(getResources(), aboutResourceId, aOpt), iconWidth, iconHeight);
            int about_x = itemWidth * 7;
            int about_y = itemHeight;
            DrawItem about_obj = new DrawItem(this, about_bitmap, about_x, about_y, 1, 1, "about_item");
            buttonLayer.add(about_obj);
            registerDrawArea(popupHotspot, about_x, about_y, itemWidth, itemHeight, null);
        }
        // Items sit eight to a row; the column is start % 8 and x starts at column * itemWidth.
        int columnIndex = start % 8;
        int posX = columnIndex == 0 ? 0 : Math.round(columnIndex * itemWidth);
        // row is in dp and is multiplied by density here, which is why loadItemIcon divides
        // itemHeight by density before passing it in.
        int posY = row > 0 ? Math.round(row * density) : 0;
        // The first icon is shifted right and down by the margin; later icons use x = margin +
        // itemWidth * offset. With margin 12 and width 120: offset 0 gives x 12, offset 1 gives x
        // 132.
        for(int offset = 0; offset < count; offset++)
        {
            if(offset == 0)
            {
                posX += itemMarginX;
                posY += itemMarginX;
            } else
            {
                posX = itemMarginX + itemWidth * offset;
            }
            String flagKey = (new StringBuilder("I")).append(start).toString();
            int flagValue = Integer.parseInt(flags.get(flagKey) == null ? "0" : (String)flags.get(flagKey));
            // Maps the item's flag value to an icon variant: 0 to 6 give 1, 7 to 9 give 2 to 4, 10
            // and above subtract 9. Example: 8 gives variant 3 and file name item_icon_<n>_3; 12
            // also gives 3.
            if(flagValue <= 6)
                flagValue = 1;
            else
            if(flagValue >= 7 && flagValue <= 9)
                flagValue -= 5;
            else
            if(flagValue >= 10)
                flagValue -= 9;
            String fileNameStr = (new StringBuilder(String.valueOf(itemIconPrefix))).append(start).append("_").append(flagValue).toString();
            String iconName = (new StringBuilder(String.valueOf(itemIconPrefix))).append(start).append("_").append(flagValue).toString();
            int iconResourceId = getResources().getIdentifier(iconName, "drawable", getPackageName());
            Bitmap bitmap;
            // A missing drawable gives id 0; the icon is then skipped, but start still advances
            // below so flag keys stay aligned with offsets.
            if(iconResourceId == 0)
            {
                bitmap = null;
            } else
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = BitmapConfigs.preferredConfig(this);
                opt.inPurgeable = true;
                bitmap = BitmapFactory.decodeResource(getResources(), iconResourceId, opt);
            }
            if(bitmap != null && iconWidth != 0 && iconHeight != 0)
            {
                Bitmap scaled = scaleBitmap(bitmap, iconWidth, iconHeight);
                ItemIcon icon = new ItemIcon(this, scaled, posX, posY, fileNameStr);
                String str_debug2 = (new StringBuilder("item_file_name2:")).append(icon.getFileName()).toString();
                // An older icon for the same item is replaced, so itemIcons holds one icon per
                // item number.
                if(itemIcons.containsKey(start))
                    itemIcons.remove(Integer.valueOf(start));
                itemIcons.put(start, icon);
                int icolumnIndex = start % 8;
                // The hotspot covers the whole cell: column x, y 0 for items 0 to 7 and itemHeight
                // for 8 and above. Its label is null, which onHotspotTouch treats as "0" and
                // routes to item selection.
                registerDrawArea(start + itemHotspotStart, icolumnIndex == 0 ? 0 : Math.round(icolumnIndex * itemWidth), start >= 8 ? itemHeight : 0, itemWidth, itemHeight, null);
                start++;
            } else
            {
                start++;
            }
        }

    }

    /**
     * Handles the PS command: cuts the rectangle u, v, width, height from the resolved image and
     * places it. In positionMode 0 screen x is posX * 2 * ratioW, e.g. 10 * 2 * 1.5 = 30, and y
     * adds the 120-unit bar; mode 1 also multiplies by positionScale. When type is 1 the y value
     * drops the bar offset.
     */
    private void drawImageTrimmed(int slot, int imageIndexKey, int posX, int posY, int u, int v, int width, int height, 
            int layer, int type)
    {
        String str_debug = "#26 ImageTrimmingDraw: " + slot + ", " + imageIndexKey + ", x:" + posX + ", y:" + posY + ", u:" + u + ", v:" + v + ", width:" + width + ", height:" + height + ", type:" + layer + ", isItem:" + type;
        float pos_x;
        float pos_y;
        if(positionMode == 0)
        {
            float scaledX = designWidth / designUnit * posX;
            pos_x = ratioW * scaledX;
            pos_y = designWidth / designUnit * posY * ratioH + 120.0F * ratioH;
        } else
        {
            float scaledX = posX * positionScale * (designWidth / designUnit);
            pos_x = ratioW * scaledX;
            pos_y = posY * positionScale * (designWidth / designUnit) * ratioH + 120.0F * ratioH;
        }
        if(type == 1)
            pos_y = designWidth / designUnit * posY * ratioH;
        String infoStr = "x:" + posX + ",y:" + posY + "pos_x:" + pos_x + ", pos_y:" + pos_y;
        String effectImagePrefix = "";
        int img_flag;
        Bitmap buttonBitmap;
        String fileName;
        if(fixedImageNames.get(imageIndexKey) != null)
        {
            fileName = (String)fixedImageNames.get(imageIndexKey);
            buttonBitmap = loadImageByName(fileName);
            img_flag = 0;
        } else
        {
            int imageNo;
            if(imageSeries.get(imageIndexKey) != null)
            {
                String data[] = (String[])imageSeries.get(imageIndexKey);
                effectImagePrefix = data[0];
                imageNo = Integer.parseInt(data[1]);
                img_flag = 0;
            } else
            if(imageSeriesAlt.get(imageIndexKey) != null)
            {
                String data[] = (String[])imageSeriesAlt.get(imageIndexKey);
                effectImagePrefix = data[0];
                imageNo = Integer.parseInt(data[1]);
                img_flag = 1;
            } else
            {
                imageNo = 0;
                img_flag = 0;
            }
            fileName = (new StringBuilder(String.valueOf(effectImagePrefix))).append("_").append(imageNo).toString();
            String str_debug2 = "111 file_name: " + fileName;
            buttonBitmap = loadImage((new StringBuilder(String.valueOf(effectImagePrefix))).append("_").toString(), imageNo);
        }
        // The cut rectangle is given in dp and scaled by deviceDensity; it must lie inside the
        // bitmap, because Bitmap.createBitmap throws IllegalArgumentException for a rectangle that
        // reaches outside it.
        int trimX = Math.round(u * deviceDensity);
        int trimY = Math.round(v * deviceDensity);
        int trimWidth = Math.round(width * deviceDensity);
        int trimHeight = Math.round(height * deviceDensity);
        float sw = ratioW;
        float sh = ratioH;
        float density = getResources().getDisplayMetrics().density;
        int sourceWidth = Math.round(buttonBitmap.getWidth());
        int sourceHeight = Math.round(buttonBitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(buttonBitmap, sourceWidth, sourceHeight, true);
        Matrix matrix = new Matrix();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayWidth = display.getWidth();
        display.getHeight();
        // Extra shrinking applies only when the bitmap is wider than designWidth or customScale is
        // set; the fit factor is the smaller of displayWidth / sourceWidth and displayWidth /
        // sourceHeight.
        if(sourceWidth > designWidth || customScale > 0.0F)
        {
            float scale = customScale > 0.0F ? customScale : Math.min((float)displayWidth / (float)sourceWidth, (float)displayWidth / (float)sourceHeight);
            matrix.postScale(scale, scale);
        }
        Bitmap trimmed = Bitmap.createBitmap(scaled, trimX, trimY, trimWidth, trimHeight, matrix, true);
        scaled.recycle();
        buttonBitmap.recycle();
        DrawItem di_obj = new DrawItem(this, trimmed, pos_x, pos_y, layer, slot, fileName);
        // Alt-series images replace any buttonLayer item of the same order; other images replace
        // imageLayer items of that order.
        if(img_flag != 0)
        {
            removeButton(slot);
            buttonLayer.add(di_obj);
        } else
        {
            clearItemLayer(slot);
            imageLayer.add(di_obj);
            needsRedraw = true;
        }
    }

    /**
     * Handles the DM command. The ratio is screen width / 240, and y adds the top bar and the
     * status bar and subtracts half the font size. On a 720 px screen: ratio 3, ratioH 1.5, bar
     * 180, status bar 25, font 16, so posX 10 gives x 30 and posY 20 gives 60 + 205 - 8 = 257.
     */
    private void drawDrawMessage(int key, int posX, int posY, int width, int height, int buttonType, String messageStr)
    {
        String debugStr = "DrawMessage b4: " + key + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + buttonType + ", " + messageStr;
        float ratio = (float)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designUnit;
        int barOffset = Math.round(120F * ratioH);
        int itemX = Math.round(posX * ratio);
        int itemY = Math.round(ratio * posY + (barOffset + statusBarHeight) - Math.round(fontSize / 2));
        String debugAfterStr = "DrawMessage after: " + key + ", " + itemX + ", " + itemY + ", " + width + ", " + height + ", " + buttonType + ", " + messageStr;
        MessageItem messageItem = new MessageItem(this, key, itemX, itemY, width, height, buttonType, messageStr);
        // Any message with the same key is removed first, so each key appears at most once in
        // messages.
        for(Iterator iterator = messages.iterator(); iterator.hasNext();)
        {
            MessageItem messageItem2 = (MessageItem)iterator.next();
            if(messageItem2.getId() == key)
            {
                String debugStr3 = "DrawMessage messageStrings = " + messageItem2.getText();
                iterator.remove();
            }
        }

        messages.add(messageItem);
    }

    /**
     * Stores a hit region as [x, width, y, height, label, scriptRow], all strings, in
     * buttonRegions. The x, width, y, height order is what onHotspotTouch reads. Coordinates here
     * are already screen pixels, unlike the A command, and the recorded row ties the region to the
     * line that created it.
     */
    private void registerDrawArea(int key, int posX, int posY, int width, int height, String buttonType)
    {
        String id_str = Integer.toString(key);
        buttonRegions.put(id_str, new String[] {
            Integer.toString(posX), Integer.toString(width), Integer.toString(posY + 0), Integer.toString(height), buttonType, Integer.toString(scriptRow)
        });
    }

    /**
     * Handles the C command. Records the slot's name prefix and reads the resource
     * "<prefix>_index" as bytes; each line of it names the file for one image number. The text is
     * split on the system line separator, and loadImageByName trims names, so a trailing carriage
     * return on a line is dropped there. With no index resource the slot gets no file name list.
     */
    private void loadImageIndex(int slotNo, String prefix)
    {
        imagePrefixes.put(slotNo, prefix);
        Context context = getApplicationContext();
        String indexName = (new StringBuilder(String.valueOf(prefix))).append("_index").toString();
        byte data[] = ResourceLoader.loadRawBytesOfType(context, indexName, "drawable");
        String text;
        if(data != null)
            text = new String(data).trim();
        else
            text = null;
        String fileNames[];
        if(text != null)
            fileNames = text.split(System.getProperty("line.separator"));
        else
            fileNames = null;
        if(fileNames != null)
        {
            for(int i = 0; i < fileNames.length; i++)
            {
                String str_debug = "#9 fileName = " + fileNames[i];
            }

            imageFileNames.put(slotNo, fileNames);
        }
    }

    /**
     * Writes the value as string flag R88 to the preferences file named after packageName, which
     * onCreate sets; isFirstLaunch reads it back.
     */
    public static void saveLaunchState(Context context, int value)
    {
        String str = Integer.toString(value);
        SharedPreferences.Editor editor = context.getSharedPreferences(packageName, Context.MODE_PRIVATE).edit();
        editor.putString("R88", str);
        editor.commit();
    }

    /**
     * Push consent lives in its own preferences file, so saveGame's editor.clear on the game file
     * leaves it untouched.
     */
    public static void setPushConsent(Context context, boolean consent)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PUSH_CONSENT", consent);
        editor.commit();
    }

    /**
     * Handles the DF command, drawing a flag's value as text. Keys of 500 or more are wide: key
     * 503 shows flag F3 and lives in flagMessagesWide. Smaller keys show the flag named by str.
     * The value is copied into the message now, so later flag changes show only after the command
     * runs again. Position uses the same mapping as drawDrawMessage.
     */
    private void addFlagMessage(String str, int key, int posX, int posY, int width, int height, int align)
    {
        boolean isWide = key >= 500;
        if(isWide)
        {
            for(Iterator iterator = flagMessagesWide.iterator(); iterator.hasNext();)
            {
                MessageItem messageItem = (MessageItem)iterator.next();
                if(key == messageItem.getId())
                    iterator.remove();
            }

        } else
        {
            for(Iterator iterator = flagMessages.iterator(); iterator.hasNext();)
            {
                MessageItem messageItem = (MessageItem)iterator.next();
                if(key == messageItem.getId())
                    iterator.remove();
            }

        }
        String debugStr = "DrawFlag b4: " + str + "," + key + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + align;
        float ratio = (float)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designUnit;
        int barOffset = Math.round(120F * ratioH);
        int itemX = Math.round(posX * ratio);
        int itemY = Math.round(ratio * posY + (barOffset + statusBarHeight) - Math.round(fontSize / 2));
        String flagStr;
        if(isWide)
            flagStr = flags.get("F" + (key - 500)) == null ? "" : (String)flags.get("F" + (key - 500));
        else
            flagStr = flags.get(str) == null ? "" : (String)flags.get(str);
        MessageItem messageItem = new MessageItem(this, key, itemX, itemY, width, height, align, flagStr);
        if(key >= 500)
            flagMessagesWide.add(messageItem);
        else
            flagMessages.add(messageItem);
    }

    /**
     * Acts on a tapped hotspot label by its first character. scriptAnalysisRow is the row tied to
     * the hotspot and isGlobal tells a 'g' jump which row to return to.
     */
    void jumpToLabel(String label, int scriptAnalysisRow, boolean isGlobal)
    {
        boolean enableSound = false;
        String str_debug = "HotspotJumpLabel label: " + label + ", script_row: " + scriptAnalysisRow + ", is_global: " + isGlobal;
        switch(label.charAt(0))
        {
        case 'B':
            // leftEnabled, rightEnabled and backEnabled are true when no scene is set, so each
            // arrow acts only when it has a target. Back also needs hideKeyboard to return false,
            // so a tap that closes an open keyboard does not navigate.
            if(!backEnabled && backScene != null && !hotspotsDisabled && !optionViewShown && !hideKeyboard())
            {
                jumpToLabelTarget(backScene);
                waitingInput = false;
            }
            break;

        case 'C':
            // Closes the popup menu: clears layers 5 to 9, popup hotspots 18 to 25 and the close
            // button, resets R4 to -1 and R1, R23, R25 to 0, clears input text and restores arrow
            // scenes that backupScenes saved.
            if(isInMenu() && popupOpen)
            {
                hideKeyboard();
                clearItemLayer(5);
                clearItemLayer(6);
                clearItemLayer(7);
                clearItemLayer(8);
                clearItemLayer(9);
                clearHotspots(new int[] {
                    18, 19, 20, 21, 22, 23, 24, 25
                });
                hideCloseButton();
                setFlag("R4", "-1", 0);
                setFlag("R1", "0", 0);
                setFlag("R23", "0", 0);
                setFlag("R25", "0", 0);
                setInputText("");
                backScene = savedBackScene != null ? savedBackScene : backScene;
                leftScene = savedLeftScene != null ? savedLeftScene : leftScene;
                rightScene = savedRightScene != null ? savedRightScene : rightScene;
                currentLabel = "";
                redrawNeeded = true;
                returnPending = false;
                returnRow = 0;
                // Returns to the row saved when the 'g' section was entered, stepping back one
                // more row when that row is a "W," line. labelReturnRows is restored from the
                // labelRows snapshot, and labelRows is then zeroed.
                if(prevScriptRow > 0)
                {
                    scriptRow = prevScriptRow;
                    String str_debug3 = "after g, rowIndex[scriptAnalysisRow][0]: " + rowIndex[scriptRow][0];
                    String str_debug4 = "after g, rowIndex[scriptAnalysisRow][1]: " + rowIndex[scriptRow][1];
                    try
                    {
                        String str = readScriptString(rowIndex[scriptRow][0], rowIndex[scriptRow][1]);
                        if(str.charAt(0) == 'W' && str.charAt(1) == ',')
                            scriptRow--;
                        prevScriptRow = 0;
                        labelReturnRows = (int[])labelRows.clone();
                        String debugAM = "after g, back to parent row. scriptAnalysisRow: " + scriptRow;
                    }
                    catch(ArrayIndexOutOfBoundsException e)
                    {
                        e.printStackTrace();
                    }
                }
                for(int i = 0; i < 255; i++)
                    labelRows[i] = 0;

            }
            break;

        case 'L':
            if(!leftEnabled && leftScene != null && !hotspotsDisabled && !optionViewShown)
            {
                hideKeyboard();
                jumpToLabelTarget(leftScene);
                waitingInput = false;
            }
            break;

        case 'M':
        {
            // The sound toggle: soundEnabled becomes its inverse at the end of this case. The icon
            // drawn shows the new state, and turning sound off stops the music playing.
            if(!soundEnabled)
                enableSound = true;
            // The sound icon's corner is 99 design units from the right edge and 39 from the
            // bottom, above the status bar: on 720 by 1280 with ratio 1.5 and status bar 25, x =
            // 720 - 149 = 571 and y = 1280 - 59 - 25 = 1196.
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int sw = display.getWidth();
            int sh = display.getHeight();
            int x = sw - Math.round(99F * ratioW);
            int y = sh - Math.round(39F * ratioH) - statusBarHeight;
            if(soundEnabled)
            {
                drawItemImage(37, 104, x, y);
                removeButton(36);
                SoundService.stop();
            } else
            {
                drawItemImage(36, 103, x, y);
                removeButton(37);
            }
            soundEnabled = enableSound;
            break;
        }

        case 'N':
            // Scene labels are handled by jumpToLabelTarget, which runs consumeWait and the scene
            // change.
            findSceneForRow(scriptAnalysisRow);
            jumpToLabelTarget(label);
            break;

        case 'O':
            // The option overlay is created once and reused. It is translucent white and spans
            // from the top bar to the bottom of the design area: display 1280, status bar 25,
            // ratioH 1.5 gives top margin 180 and bottom margin 1280 - 25 - 180 - 540 = 535.
            if(overlayFrame == null)
            {
                overlayFrame = new FrameLayout(this);
                overlayFrame.setBackgroundColor(Color.argb(128, 255, 255, 255));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.TOP;
                float topMargin = 120F * ratioH;
                int bottomMargin = (int)((float)getDisplayHeight() - (float)statusBarHeight - topMargin - (float)Math.round((float)designHeight * ratioH));
                params.topMargin = (int)topMargin;
                params.bottomMargin = bottomMargin;
                overlayFrame.setLayoutParams(params);
                rootLayout.addView(overlayFrame);
            }
            if(optionView == null)
            {
                optionView = (OptionView)getLayoutInflater().inflate(ltd.pte.wavea.murderousintent.R.layout.option_view, null);
                optionView.setListener(new OptionListener(this));
                overlayFrame.addView(optionView);
            }
            optionViewShown = true;
            optionView.setVisibility(View.VISIBLE);
            overlayFrame.setVisibility(View.VISIBLE);
            break;

        case 'R':
            if(!rightEnabled && rightScene != null && !hotspotsDisabled && !optionViewShown)
            {
                hideKeyboard();
                jumpToLabelTarget(rightScene);
                waitingInput = false;
            }
            break;

        case 'S':
            // Saves flags, plays music 7 and sets exitRequested.
            saveGame();
            playMusic(7);
            exitRequested = true;
            break;

        case 'g':
            // A jump is dropped when consumeWait ends a pending title wait. A tap on a global
            // hotspot returns to the row passed in, any other to the current scriptRow. The target
            // is jumpRows of the number after 'g', so "g12" goes to jumpRows[12]; labelRows is
            // restored only when the label changes.
            if(consumeWait())
            {
                backupScenes(label);
                if(!currentLabel.equals(label))
                {
                    String str_debug2 = "after g " + scriptAnalysisRow + ",prev:" + prevScriptRow;
                    labelRows = (int[])labelReturnRows.clone();
                }
                currentLabel = label;
                if(isGlobal)
                    prevScriptRow = scriptAnalysisRow;
                else
                    prevScriptRow = scriptRow;
                scriptRow = jumpRows[Integer.parseInt(label.substring(1))];
                jumpPending = true;
                redrawNeeded = true;
                waitingInput = false;
            }
            break;

        case 'z':
            // Goes to the row scanLabel recorded for "z<number>".
            scriptRow = labelReturnRows[Integer.parseInt(label.substring(1))];
            waitingInput = false;
            break;

        default:
            break;
        }
    }

    /**
     * Changes one flag: operation 0 assigns, 1 adds, 2 subtracts, 3 multiplies; value must be an
     * integer string and a missing flag counts as 0. Flags starting with 'F' stay in 0 to 9 but
     * reset rather than wrap: F = 8 plus 3 gives 0, F = 1 minus 3 gives 9, and a product of 10 or
     * more or below 0 gives 0. Other flags are unbounded.
     */
    void setFlag(String flag, String value, int operation)
    {
        int operand = 0;
        int newValue = Integer.parseInt(value);
        int current;
        if(flags.get(flag) != null)
            current = Integer.parseInt((String)flags.get(flag));
        else
            current = 0;
        switch(operation)
        {
        case 0:
            flags.put(flag, Integer.toString(newValue));
            String str_debug = "setFlag =: " + flag + "=" + Integer.toString(newValue) + ", on_draw_is_pop_up:" + popupOpen;
            // Item flags "I<n>" also refresh the icon. A value of 10 or more moves the item to the
            // end of activeItems and clears selection R3 when it pointed at this item (R3 holds
            // item number + 1, so I4 = 11 with R3 = 5 resets R3). Values below 10 remove it from
            // activeItems.
            if(flag.charAt(0) == 'I')
            {
                loadItemIcon(Integer.parseInt(flag.substring(1)), newValue);
                if((newValue != 1 || popupOpen) && newValue >= 10)
                {
                    int selected = Integer.parseInt(flags.get("R3") == null ? "0" : (String)flags.get("R3"));
                    if(Integer.parseInt(flag.substring(1)) == selected - 1)
                        setFlag("R3", "0", 0);
                    removeActiveItem(Integer.parseInt(flag.substring(1)));
                    activeItems.add(Integer.valueOf(Integer.parseInt(flag.substring(1))));
                }
                if(newValue < 10)
                    removeActiveItem(Integer.parseInt(flag.substring(1)));
            }
            break;

        case 1:
            // Adding to an 'F' flag whose result reaches 10 leaves current 0 and operand 0, so 0
            // is stored.
            if(flag.charAt(0) == 'F' && current + newValue >= 10)
                current = 0;
            else
                operand = newValue;
            flags.put(flag, Integer.toString(current + operand));
            String str_debug2 = "setFlag +: " + flag + "=" + Integer.toString(current + operand);
            break;

        case 2:
            if(flag.charAt(0) == 'F' && current - newValue < 0)
            {
                current = 9;
                newValue = 0;
            }
            flags.put(flag, Integer.toString(current - newValue));
            String str_debug3 = "setFlag -: " + flag + "=" + Integer.toString(current - newValue);
            break;

        case 3:
            if(flag.charAt(0) == 'F')
            {
                if(current * newValue >= 10)
                    newValue = 0;
                else
                if(current * newValue < 0)
                    newValue = 0;
                else
                    operand = current;
            } else
            {
                operand = current;
            }
            flags.put(flag, Integer.toString(operand * newValue));
            String str_debug4 = "setFlag *: " + flag + "=" + Integer.toString(operand * newValue);
            break;

        default:
            break;
        }
    }

    /**
     * Creates a single-line EditText for the DI commands inside frame 222. The field number comes
     * from flag R19, not from the no argument, and a view with the same id is removed first.
     * inputMode 1 gives visible-password text, 2 numbers, others plain text. On a 720 px screen
     * (ratio 3, ratioH 1.5) x 20 gives left 60 and y 30 gives top 180 + 90 - 12 = 258; width 0
     * gives fontSize * limit and height 0 gives 24 units.
     */
    static void drawEditText(MurderousIntent murderousintent, int no, int type, int x, int y, int limit, int r, int g, int b, 
            boolean reset, int width, int height, int inputMode)
    {
        String str_debug = "drawEditText no:" + no + ", type:" + type + ", x:" + x + ", y:" + y + ", limit:" + limit + ", r:" + r + ", g:" + g + ", b:" + b + ", reset:" + reset + ", width: " + width + ", height: " + height;
        int screenWidth = ((WindowManager)murderousintent.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int fontSize = murderousintent.fontSize;
        float ratio = (float)screenWidth / murderousintent.designUnit;
        FrameLayout layout = (FrameLayout)murderousintent.findViewById(222);
        int fieldNo = Integer.parseInt(murderousintent.flags.get("R19") == null ? "0" : (String)murderousintent.flags.get("R19"));
        int viewId = murderousintent.inputManager.getViewId(fieldNo);
        EditText oldText = (EditText)murderousintent.findViewById(viewId);
        if(oldText != null)
            layout.removeView(oldText);
        EditText editText = new EditText(murderousintent.getApplicationContext());
        editText.setId(viewId);
        editText.setSingleLine();
        editText.setInputType(inputMode == 1 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : inputMode == 2 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
        String str_debug2 = "fontSize:" + fontSize;
        editText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(limit)
        });
        int left = Math.round(Math.round(x * ratio));
        int top = Math.round(Math.round(120.0F * murderousintent.ratioH) + Math.round(y * ratio) - 12);
        int fieldWidth;
        if(width == 0)
            fieldWidth = fontSize * limit;
        else
            fieldWidth = Math.round(width * ratio);
        int fieldHeight;
        if(height == 0)
            fieldHeight = Math.round(24.0F * ratio);
        else
            fieldHeight = Math.round(height * ratio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fieldWidth, fieldHeight);
        params.gravity = Gravity.TOP;
        params.setMargins(left, top, 0, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.rgb(r, g, b));
        editText.setPadding(1, 1, 1, 1);
        editText.setLayoutParams(params);
        layout.addView(editText);
        editText.setOnKeyListener(new EnterKeyListener(murderousintent));
        // Only when reset is set does the field get a FocusChangeListener.
        if(reset)
            editText.setOnFocusChangeListener(new FocusChangeListener(murderousintent));
        // Focus and soft keyboard are requested at once, and the ad view is removed through a
        // posted runnable; hideKeyboard posts the re-add.
        editText.requestFocus();
        ((InputMethodManager)murderousintent.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        murderousintent.handler.post(new RemoveAdViewRunnable(murderousintent));
        String str_debug3 = "drawEditText x:" + left + ", y:" + top + ", width:" + fieldWidth + ", height" + fieldHeight;
    }

    /**
     * The background is scaled once to the view width, keeping aspect ratio, and aligned to the
     * bottom of the view. The cached copy is reused until it is cleared.
     */
    static void drawBackground(MurderousIntent murderousintent, Canvas canvas)
    {
        if(murderousintent.backgroundBitmap == null)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(murderousintent.getResources(), ltd.pte.wavea.murderousintent.R.drawable.bg);
            // Scaled height keeps the aspect ratio rounded half up: a 480 by 800 image on a 720 px
            // wide view gives 1200.
            int scaledHeight = (int)((float)murderousintent.gameView.getWidth() / bitmap.getWidth() * bitmap.getHeight() + 0.5F);
            murderousintent.backgroundBitmap = Bitmap.createScaledBitmap(bitmap, murderousintent.gameView.getWidth(), scaledHeight, true);
            bitmap.recycle();
        }
        // A background taller than the view gets a negative top, so its upper part is cut off and
        // its bottom edge meets the view's bottom.
        float top = (float)murderousintent.gameView.getHeight() - murderousintent.backgroundBitmap.getHeight();
        canvas.drawBitmap(murderousintent.backgroundBitmap, 0.0F, top, new Paint());
    }

    /**
     * Stores an ApplyFlagsRunnable for a scene change in pendingTask and marks the transition
     * unfinished until finishTransition runs. The swap locks on the previous task only when one
     * exists.
     */
    private void scheduleTransition(boolean showTitle, boolean allowContinue)
    {
        ApplyFlagsRunnable task = new ApplyFlagsRunnable(this, allowContinue, showTitle);
        if(pendingTask != null)
            synchronized(pendingTask)
            {
                pendingTask = task;
            }
        else
            pendingTask = task;
        transitionDone = false;
    }

    /**
     * Removes each listed id from hotspotAreas; ids not present are ignored, and regions in
     * buttonRegions are left alone.
     */
    private void clearHotspots(int ids[])
    {
        for(int i = 0; i < ids.length; i++)
        {
            if(hotspotAreas.get(Integer.toString(ids[i])) != null)
            {
                String area[] = (String[])hotspotAreas.get(Integer.toString(ids[i]));
                int areaX = Integer.parseInt(area[0]);
                int areaY = Integer.parseInt(area[2]) - 120;
                int areaWidth = Integer.parseInt(area[1]);
                int areaHeight = Integer.parseInt(area[3]);
                float ratio = (float)designWidth / designUnit;
                int x = Math.round(areaX / ratio);
                int y = Math.round(areaY / ratio);
                int w = Math.round(areaWidth / ratio);
                int h = Math.round(areaHeight / ratio);
                String str_debug = "clear A" + ids[i] + "," + x + "," + y + "," + w + "," + h;
                hotspotAreas.remove(Integer.toString(ids[i]));
            }
        }

    }

    /**
     * Enters the waiting state and replaces the arrow targets. Each argument's first character
     * picks the arrow ('1' left, '2' right, '3' back) and the rest is the label, so "1N012" sets
     * leftScene to "N012". While in the menu all three stay null.
     */
    private void setWaitScenes(String flags[])
    {
        waitingInput = true;
        leftScene = null;
        rightScene = null;
        backScene = null;
        if(!isInMenu() && flags != null && flags.length != 0)
        {
            for(int i = 0; i < flags.length; i++)
            {
                String str = flags[i];
                String scene = str.substring(1);
                switch(str.charAt(0))
                {
                case '1':
                    leftScene = scene;
                    break;

                case '2':
                    rightScene = scene;
                    break;

                case '3':
                    backScene = scene;
                    break;
                }
                String dbgStr = (new StringBuilder("waitGame scene: ")).append(scene).toString();
                String dbgStr2 = (new StringBuilder("waitGame scene_left: ")).append(leftScene).append(", scene_right: ").append(leftScene).append(", scene_back: ").append(backScene).toString();
            }

        }
    }

    /**
     * A saved game exists when the stored R24 is 1; saveGame writes R24 = 1 on every save.
     */
    static boolean canContinueGame(Context context)
    {
        String str_r24_value = context.getSharedPreferences(packageName, Context.MODE_PRIVATE).getString("R24", null);
        int r24Value = str_r24_value == null ? 0 : Integer.parseInt(str_r24_value);
        String str_debug = (new StringBuilder("allowContinueGame str_r24_value: ")).append(str_r24_value).append(", R24: ").append(r24Value).toString();
        return r24Value == 1;
    }

    /**
     * Compares the flag's string with value, so "01" does not equal "1". A missing R1 or R4 is
     * stored as -1 and any other missing flag as 0 before comparing, so the comparison also
     * creates the flag.
     */
    private boolean compareFlag(String flag, String value)
    {
        String str_debug = (new StringBuilder("Compare: ")).append(flag).append(", ").append(value).toString();
        boolean result = false;
        if(flag.equals("R1") && flags.get(flag) == null)
            flags.put(flag, Integer.toString(-1));
        if(flag.equals("R4") && flags.get(flag) == null)
            flags.put(flag, Integer.toString(-1));
        if(flags.get(flag) == null)
            flags.put(flag, Integer.toString(0));
        String flagStr = (String)flags.get(flag);
        if(flagStr.equals(value))
        {
            String debugStr = (new StringBuilder("--hm_flag compare is true: ")).append(flagStr).toString();
            result = true;
        } else
        {
            String debugStr = (new StringBuilder("--hm_flag compare return false: ")).append(flagStr).toString();
        }
        return result;
    }

    private void postHideKeyboard(int fieldNo)
    {
        handler.post(new HideKeyboardRunnable(this, fieldNo));
    }

    /**
     * Refreshes item itemNo's sprite for flag value type. Old sprites for the item are always
     * removed; for positive values the cached icon is used when its variant matches, otherwise
     * addItemIcons builds it for one item. Values of 10 or more also remove the item's hotspot.
     */
    void loadItemIcon(int itemNo, int type)
    {
        String str_debug = (new StringBuilder("itemIconLoad: no:")).append(itemNo).append(", value:").append(type).append(", type:1").toString();
        removeItemIcons(itemNo);
        if(type > 0)
        {
            ItemIcon itemIcon = getItemIcon(itemNo);
            if(itemIcon == null)
            {
                String str_debug2 = (new StringBuilder("ItemImageLoadSingle: startNo: ")).append(itemNo).toString();
                String flagKey = (new StringBuilder("I")).append(itemNo).toString();
                Integer.parseInt(flags.get(flagKey) == null ? "0" : (String)flags.get(flagKey));
                int viewY;
                // itemHeight is in pixels while addItemIcons multiplies row by density, so it is
                // divided first: 120 px at density 2 becomes 60 and back to 120.
                if(itemNo >= 8)
                    viewY = Math.round((float)itemHeight / deviceDensity);
                else
                    viewY = 0;
                String str_debug3 = (new StringBuilder("ItemImageLoadSingle: viewX:0, viewY:")).append(viewY).append(", itemWidth:").append(itemWidth).append(", itemHeight:").append(itemHeight).append(", itemIconWidth: ").append(iconWidth).append(", itemIconHeight: ").append(iconHeight).toString();
                addItemIcons(itemNo, 1, viewY, itemWidth, itemHeight, iconWidth, iconHeight);
                itemIcon = getItemIcon(itemNo);
            }
            if(itemIcon != null)
            {
                Bitmap iconBitmap = itemIcon.getBitmap();
                int iconX = itemIcon.getX();
                int iconY = itemIcon.getY();
                int slotNo = itemIcon.getLayer();
                int order = itemIcon.getOrder();
                String fileName = itemIcon.getFileName();
                String str_debug4 = (new StringBuilder("itemIconLoad: update item icon. no: ")).append(itemNo).append(", file_name: ").append(fileName).append(", pos_x: ").append(iconX).append(" , pos_y: ").append(iconY).toString();
                DrawItem di_obj = new DrawItem(this, iconBitmap, iconX, iconY, slotNo, order, fileName);
                itemIconLayer.add(di_obj);
            }
            if(type >= 10)
                buttonRegions.remove(Integer.toString(itemNo + itemHotspotStart));
        }
    }

    /**
     * Handles the PL command, the normal-layer counterpart of registerImageSeries: stores [prefix,
     * imageNo - 1] in imageSeries under slotKey and, when the slot's index file has a name at that
     * position, in fixedImageNames.
     */
    private void loadImageSeries(int slotNo, int imageNo, int slotKey)
    {
        String str_debug = (new StringBuilder("ImageLoad: ")).append(slotNo).append(", ").append(imageNo).append(", ").append(slotKey).append(", c_scene: ").append(findSceneForRow(scriptRow)).toString();
        String prefix = "";
        if(imagePrefixes.get(slotNo) != null)
            prefix = (String)imagePrefixes.get(slotNo);
        String str_debug5 = (new StringBuilder("image prefix: ")).append(prefix).toString();
        imageSeries.put(slotKey, new String[] {
            prefix, Integer.toString(imageNo - 1)
        });
        if(imageFileNames.get(slotNo) != null)
        {
            String fileNames[] = (String[])imageFileNames.get(slotNo);
            if(fileNames.length > imageNo - 1)
            {
                String fileName = fileNames[imageNo - 1];
                if(fileName != null)
                    fixedImageNames.put(slotKey, fileName);
            }
        }
    }

    /**
     * Registers with the push service when consent is given and unregisters otherwise.
     */
    public static void savePushRegistration(Context context, boolean isConsent)
    {
        if(isConsent)
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
        else
            GCMRegistrar.unregister(context);
    }

    /**
     * Handles the DR command, the same as addFlagMessage but wide keys read "R(key - 500)", so key
     * 512 shows R12.
     */
    private void addRegistMessage(String str, int key, int posX, int posY, int width, int height, int align)
    {
        boolean isWide = key >= 500;
        if(isWide)
        {
            for(Iterator iterator = registMessagesWide.iterator(); iterator.hasNext();)
            {
                MessageItem messageItem = (MessageItem)iterator.next();
                if(key == messageItem.getId())
                    iterator.remove();
            }

        } else
        {
            for(Iterator iterator = registMessages.iterator(); iterator.hasNext();)
            {
                MessageItem messageItem = (MessageItem)iterator.next();
                if(key == messageItem.getId())
                    iterator.remove();
            }

        }
        String debugStr = "DrawRegist b4: " + str + "," + key + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + align;
        float ratio = (float)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designUnit;
        int barOffset = Math.round(120F * ratioH);
        int itemX = Math.round(posX * ratio);
        int itemY = Math.round(ratio * posY + (barOffset + statusBarHeight) - Math.round(fontSize / 2));
        String registStr;
        if(isWide)
            registStr = flags.get("R" + (key - 500)) == null ? "" : (String)flags.get("R" + (key - 500));
        else
            registStr = flags.get(str) == null ? "" : (String)flags.get(str);
        MessageItem messageItem = new MessageItem(this, key, itemX, itemY, width, height, align, registStr);
        if(key >= 500)
            registMessagesWide.add(messageItem);
        else
            registMessages.add(messageItem);
    }

    /**
     * Returns false only when the saved R88 is above 1. Every saved value is parsed as an integer,
     * so a non-numeric entry in this preferences file throws NumberFormatException.
     */
    public static boolean isFirstLaunch(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        for(String key : prefs.getAll().keySet())
        {
            int value = Integer.parseInt(prefs.getString(key, null));
            if(key.compareTo("R88") == 0 && value > 1)
                return false;
        }

        return true;
    }

    /**
     * Writes extra back over the tail of segments after splitArgs may have removed spaces or cut
     * text at "/". extra is split on commas and its pieces overwrite the last elements: segments
     * ["R1=1","T5","SR1=2"] with extra "T5,SR1=2" get the raw pieces in positions 1 and 2. Without
     * a comma after index 1, extra replaces the last element. segments must hold at least as many
     * elements as extra has pieces.
     */
    private static String[] appendSplit(String segments[], String extra)
    {
        int count = 0;
        int idx = 1;
        while(idx >= 0)
        {
            idx++;
            idx = extra.indexOf(",", idx);
            count += idx > 0 ? 1 : 0;
        }
        if(count > 0)
        {
            String extra_segments[] = extra.split(",");
            int startIdx = segments.length - extra_segments.length;
            for(int i = 0; i < extra_segments.length; i++)
            {
                segments[startIdx] = extra_segments[i];
                startIdx++;
            }

            return segments;
        } else
        {
            segments[segments.length - 1] = extra;
            return segments;
        }
    }

    public static void doNothing()
    {
    }

    /**
     * Target 2 clears only the wide list; any other value clears both lists.
     */
    private void clearFlagMessages(int target)
    {
        String str_debug = (new StringBuilder("DrawFlagClear type:")).append(target).toString();
        if(target == 2)
        {
            flagMessagesWide.clear();
        } else
        {
            flagMessagesWide.clear();
            flagMessages.clear();
        }
    }

    /**
     * Sets R<slot> to a uniform value from 0 to range - 1; range must be positive or
     * Random.nextInt throws IllegalArgumentException.
     */
    private void setRandomFlag(int slot, int range)
    {
        String str_debug = (new StringBuilder("setRandomRegister: R")).append(slot).append(", max: ").append(range).toString();
        Random random = new Random();
        int result = random.nextInt(range);
        setFlag((new StringBuilder("R")).append(slot).toString(), Integer.toString(result), 0);
    }

    /**
     * Entering either popup label saves the three arrow targets so the 'C' label can restore them;
     * any other label discards the saved copies.
     */
    private void backupScenes(String label)
    {
        if(label.equalsIgnoreCase(popupLabelA) || label.equalsIgnoreCase(popupLabelB))
        {
            savedBackScene = backScene;
            savedLeftScene = leftScene;
            savedRightScene = rightScene;
        } else
        {
            savedBackScene = null;
            savedLeftScene = null;
            savedRightScene = null;
        }
    }

    /**
     * Consent defaults to true when it was never stored.
     */
    public static boolean isPushConsented(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE);
        return prefs.getBoolean("PUSH_CONSENT", true);
    }

    /**
     * Looks up a drawable by exact trimmed name with no locale fallback; an unknown name gives id
     * 0.
     */
    private Bitmap loadImageByName(String resourceName)
    {
        resourceName = resourceName.trim();
        int resourceId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = BitmapConfigs.preferredConfig(this);
        opt.inPurgeable = true;
        return BitmapFactory.decodeResource(getResources(), resourceId, opt);
    }

    private void clearRegistMessages(int target)
    {
        if(target == 2)
        {
            registMessagesWide.clear();
        } else
        {
            registMessagesWide.clear();
            registMessages.clear();
        }
    }

    /**
     * Finds the scene number of a row. It scans rowBounds for an interval from rowBounds[i] to
     * rowBounds[i + 1] that contains row, skipping starts of 0; when both bounds are equal the
     * upper bound becomes the first nonzero sorted jump row minus 1. The interval start is then
     * matched against sceneRows to get the scene index. Example: bounds 40 and 90 and sceneRows[3]
     * = 40 give scene 3 for row 55. No match gives 0.
     */
    int findSceneForRow(int row)
    {
        int rowMin;
        int i = 0;
        while(true)
        {
            if(i >= rowBounds.length)
            {
                rowMin = 0;
                break;
            }
            rowMin = rowBounds[i];
            int rowMax = i + 1 < sceneRows.length ? rowBounds[i + 1] : rowBounds[i];
            if(rowMin > 0)
            {
                if(rowMin == rowMax)
                {
                    int jk = 0;
                    while(true)
                    {
                        if(jk >= sortedJumpRows.length)
                        {
                            rowMax = 0;
                            break;
                        }
                        if(sortedJumpRows[jk] > 0)
                        {
                            rowMax = sortedJumpRows[jk] - 1;
                            break;
                        }
                        jk++;
                    }
                }
                if(row >= rowMin && row <= rowMax)
                    break;
            }
            i++;
        }
        if(rowMin > 0)
        {
            int sceneNo = 0;
            for(int sceneIdx = 0; sceneIdx < sceneRows.length; sceneIdx++)
            {
                if(sceneRows[sceneIdx] > 0 && rowMin == sceneRows[sceneIdx])
                    sceneNo = sceneIdx;
            }

            return sceneNo;
        }
        return 0;
    }

    /**
     * Returns the text from the 'T' after the first ",T" to the end, or "" without one:
     * "ifR1=1,T3,x" gives "T3,x".
     */
    private static String stripTag(String flag)
    {
        return flag.contains(",T") ? flag.substring(flag.indexOf(",T") + 1, flag.length()) : "";
    }

    /**
     * Loads every saved preference back into flags except R38, R22 and R39, which stay as they
     * are. Existing flags are not cleared first, and values must be integer strings since setFlag
     * parses them.
     */
    private void restoreFlags(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        for(String key : prefs.getAll().keySet())
        {
            String value = prefs.getString(key, null);
            if(key.compareTo("R38") != 0 && key.compareTo("R22") != 0 && key.compareTo("R39") != 0)
            {
                if(key.substring(0, 1).equals("I"))
                    loadItemIcon(Integer.parseInt(key.substring(1)), Integer.parseInt(value));
                setFlag(key, value, 0);
                String str_debug = (new StringBuilder("loadContinueGame assign ")).append(key).append(": ").append(value).toString();
            }
        }

        Set itemKeys = flags.keySet();
        String str_debug2 = (new StringBuilder("hm_flag size: ")).append(itemKeys.size()).toString();
        for(String key : (Set<String>)itemKeys)
        {
            String str_debug3 = (new StringBuilder("loadContinueGame value: ")).append(key).append(": ").append((String)flags.get(key)).toString();
        }

    }

    /**
     * Finds the 'g' label whose section contains row. Sorted jump rows form intervals from one
     * start to the next; zeros sort first and are skipped, and the last start covers every row
     * after it. Example: jumpRows[3] = 100 and jumpRows[7] = 150 give label 3 for row 120 and
     * label 7 for row 400. No section gives 0.
     */
    int findJumpGroup(int row)
    {
        int rowStart;
        int i = 0;
        while(true)
        {
            if(i >= sortedJumpRows.length)
            {
                rowStart = 0;
                break;
            }
            rowStart = sortedJumpRows[i];
            int rowEnd = i + 1 < jumpRows.length ? sortedJumpRows[i + 1] : sortedJumpRows[i];
            if(rowStart > 0 && (row >= rowStart && row < rowEnd || rowStart == rowEnd && row >= rowStart))
                break;
            i++;
        }
        if(rowStart > 0)
        {
            int groupIdx = 0;
            for(int k = 0; k < jumpRows.length; k++)
            {
                if(jumpRows[k] > 0 && rowStart == jumpRows[k])
                    groupIdx = k;
            }

            return groupIdx;
        }
        return 0;
    }

    /**
     * Splits a command's arguments and returns null for an empty string or a lone ",". A leading
     * comma is dropped. With fewer than 7 comma parts, text after the first "/" is cut. Whitespace
     * is removed unless followed by a letter, '.', ':' or quote, and tabs are removed. Example:
     * "3, 4 /x" becomes "3, 4 " then "3,4", giving ["3","4"], while "Hi there" keeps its space.
     */
    static String[] splitArgs(String str)
    {
        String strList[] = null;
        boolean loopFlag = str.split(",").length >= 7;
        if(str != null && !str.equals(""))
        {
            if(str.substring(0, 1).equals(","))
            {
                str = str.substring(1);
                if(str.length() == 0)
                    return strList;
            }
            if(!loopFlag)
                str = str.split("/")[0];
            str = str.replaceAll("\\s(?![a-zA-Z.:\"]+)", "");
            str = str.replaceAll("\t", "");
            strList = str.split(",");
        }
        return strList;
    }

    /**
     * Music plays only while the sound toggle is on.
     */
    private void playMusic(int value)
    {
        String str_debug = (new StringBuilder("MusicPlay: ")).append(value).append(", enable_sound: ").append(soundEnabled).toString();
        if(soundEnabled)
            SoundService.play(getApplicationContext(), value);
    }

    /**
     * Moves the script to a label target. 'N' changes scene, 'g' enters a label section and 'z'
     * returns to a recorded row. Each first calls consumeWait, and a pending title wait cancels
     * the jump.
     */
    void jumpToLabelTarget(String label)
    {
        switch(label.charAt(0))
        {
        case 'N':
            if(!consumeWait())
                return;
            {
                int scene_from = findSceneForRow(scriptRow);
                int scene_to = Integer.parseInt(label.substring(1));
                String str_debug = (new StringBuilder("p_scene_back: (jump label) jump scene from - to: ")).append(scene_from).append(", ").append(scene_to).append(", scriptAnalysisRow: ").append(scriptRow).toString();
                int r38Value = Integer.parseInt(flags.get("R38") == null ? "0" : (String)flags.get("R38"));
                // Scene 0 schedules a title transition, allowing continue and setting R24 when a
                // save exists, and hides the option button. Scenes 50 and 70 schedule a transition
                // without a title; every other scene finishes it at once.
                if(scene_to == 0)
                {
                    if(canContinueGame(getApplicationContext()))
                    {
                        setFlag("R24", "1", 0);
                        scheduleTransition(true, true);
                    } else
                    {
                        scheduleTransition(true, false);
                    }
                    hideOptionButton();
                } else
                if(scene_to != 50 && scene_to != 70)
                    finishTransition();
                else
                    scheduleTransition(false, false);
                // Entering scene 50 from another scene: when R38 is 5, saved flags are loaded and
                // R38 is set back to 5, since restoreFlags skips it. Menu and selection flags are
                // then reset; resetScene below sets R1 to -1 after these.
                if(scene_from != scene_to && scene_to == 50)
                {
                    if(r38Value == 5)
                    {
                        restoreFlags(getApplicationContext());
                        setFlag("R38", "5", 0);
                    }
                    setFlag("R4", "-1", 0);
                    setFlag("R3", "0", 0);
                    setFlag("R1", "0", 0);
                    setFlag("R23", "0", 0);
                    setFlag("R25", "0", 0);
                }
                // Leaving scene 50 adds the option and save buttons above the banner. With
                // adOffsetY 0 their y is the top of whichever ad view exists minus the button
                // height.
                if(scene_from != scene_to && scene_from == 50)
                {
                    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    display.getWidth();
                    display.getHeight();
                    int resourceId = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                    int posY = adOffsetY;
                    if(adOffsetY == 0)
                        if(adView != null)
                            posY = adView.getTop() - buttonBitmap.getHeight();
                        else
                        if(adlantisView != null)
                            posY = adlantisView.getTop() - buttonBitmap.getHeight();
                        else
                        if(nendAdView != null)
                            posY = nendAdView.getTop() - buttonBitmap.getHeight();
                    DrawItem di_obj = new DrawItem(this, buttonBitmap, 0.0F, posY, 1, optionButtonId, "btn_option_01");
                    buttonLayer.add(di_obj);
                    registerDrawArea(optionButtonId, 0, posY, buttonBitmap.getWidth(), buttonBitmap.getHeight(), "O");
                    Display display2 = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int sw = display2.getWidth();
                    display2.getHeight();
                    int saveResourceId = getResources().getIdentifier("btn_save_01", "drawable", getPackageName());
                    BitmapFactory.Options saveOpt = new BitmapFactory.Options();
                    Bitmap saveBitmap = BitmapFactory.decodeResource(getResources(), saveResourceId, saveOpt);
                    int posX = Math.round(sw - saveBitmap.getWidth());
                    int savePosY = adOffsetY;
                    if(adOffsetY == 0)
                        if(adView != null)
                            savePosY = adView.getTop() - saveBitmap.getHeight();
                        else
                        if(adlantisView != null)
                            savePosY = adlantisView.getTop() - saveBitmap.getHeight();
                        else
                        if(nendAdView != null)
                            savePosY = nendAdView.getTop() - saveBitmap.getHeight();
                    DrawItem save_obj = new DrawItem(this, saveBitmap, posX, savePosY, 1, saveButtonId, "btn_save_01");
                    buttonLayer.add(save_obj);
                    registerDrawArea(saveButtonId, posX, savePosY, saveBitmap.getWidth(), saveBitmap.getHeight(), "S");
                }
                // Entering scene 70 clears arrow targets and selection, saves when isFirstLaunch
                // is true, and removes the option, save and extra buttons with their hit regions.
                if(scene_from != scene_to && scene_to == 70)
                {
                    leftScene = null;
                    rightScene = null;
                    backScene = null;
                    setFlag("R3", "0", 0);
                    if(isFirstLaunch(getApplicationContext()))
                        saveGame();
                    hideOptionButton();
                    removeButton(saveButtonId);
                    buttonRegions.remove(Integer.toString(saveButtonId));
                    removeButton(extraButtonId);
                    buttonRegions.remove(Integer.toString(extraButtonId));
                }
                if(scene_to != 0 && scene_to != 50 && scene_to != 70)
                {
                    itemIconsShown = true;
                    backgroundShown = true;
                } else
                {
                    itemIconsShown = false;
                    backgroundShown = false;
                }
                // "N000" parses to scene 0. The row is set before resetScene, which clears the
                // previous scene's hotspots, images and messages.
                scriptRow = sceneRows[Integer.parseInt(label.substring(1))];
                jumpPending = true;
                redrawNeeded = true;
                waitingInput = false;
                resetScene();
            }
            break;

        case 'g':
            if(!consumeWait())
                return;
            // Unlike the hotspot path, this always returns to the current scriptRow and always
            // restores labelRows.
            backupScenes(label);
            currentLabel = label;
            prevScriptRow = scriptRow;
            labelRows = (int[])labelReturnRows.clone();
            scriptRow = jumpRows[Integer.parseInt(label.substring(1))];
            jumpPending = true;
            redrawNeeded = true;
            break;

        case 'z':
            if(!consumeWait())
                return;
            scriptRow = labelReturnRows[Integer.parseInt(label.substring(1))];
            break;

        default:
            break;
        }
        String str_debug2 = (new StringBuilder("JumpLabel: ")).append(label).append(", scriptAnalysisRow: ").append(scriptRow).append(", prevScriptAnalysisRow: ").append(prevScriptRow).toString();
    }

    /**
     * Returns the cached icon only when its file name matches the variant for the item's current
     * flag value, so a flag change that alters the variant makes loadItemIcon build a new one.
     */
    private ItemIcon getItemIcon(int itemNo)
    {
        String flagKey = (new StringBuilder("I")).append(itemNo).toString();
        String flagValueStr = flags.get(flagKey) == null ? "0" : (String)flags.get(flagKey);
        int flagValue = Integer.parseInt(flagValueStr);
        if(flagValue <= 6)
            flagValue = 1;
        else
        if(flagValue >= 7 && flagValue <= 9)
            flagValue -= 5;
        else
        if(flagValue >= 10)
            flagValue -= 9;
        String fileNameStr = (new StringBuilder(String.valueOf(itemIconPrefix))).append(itemNo).append("_").append(flagValue).toString();
        String str_debug = (new StringBuilder("getItemIconById: item: I")).append(flagKey).append(", value: ").append(flagValue).append(", file_name: ").append(fileNameStr).toString();
        ItemIcon result = null;
        if(itemIcons.containsKey(itemNo) && fileNameStr.equals(((ItemIcon)itemIcons.get(itemNo)).getFileName()))
        {
            String str_file = (new StringBuilder("getItemIconById: item: ")).append(((ItemIcon)itemIcons.get(itemNo)).getFileName()).toString();
            result = (ItemIcon)itemIcons.get(itemNo);
        }
        return result;
    }

    static void debugLog()
    {
    }

    private boolean hasButton(String fileName)
    {
        boolean exists = false;
        for(Iterator iterator = buttonLayer.iterator(); iterator.hasNext();)
        {
            DrawItem di_obj = (DrawItem)iterator.next();
            if(di_obj.getFileName().compareTo(fileName) != 0)
                continue;
            exists = true;
            break;
        }

        return exists;
    }

    /**
     * Removes every imageLayer item with this draw order; needsRedraw is set only when something
     * was removed.
     */
    private void clearItemLayer(int order)
    {
        Iterator iterator = imageLayer.iterator();
        while(iterator.hasNext())
        {
            DrawItem di_obj = (DrawItem)iterator.next();
            if(di_obj.getOrder() == order)
            {
                needsRedraw = true;
                iterator.remove();
            }
        }
    }

    /**
     * Trims the text and resets textInput. Empty text also resets inputLength to 0; non-empty text
     * leaves inputLength for onHotspotTouch to update.
     */
    private void setInputText(String inputText)
    {
        inputText = inputText.trim();
        textInput.clear();
        if(inputText.length() <= 0)
        {
            inputLength = 0;
        } else
        {
            String str_text = (new StringBuilder("text : ")).append(inputText).toString();
            textInput.setText(inputText);
        }
    }

    /**
     * Writes all flags except R38, R22 and R39 to preferences, replacing what was stored. R24 = 1
     * marks a save. R88 becomes 2 only when the stored R88 is already above 1, otherwise 1, so
     * repeated saves keep 1 until saveLaunchState or a script writes a larger value.
     */
    private void saveGame()
    {
        setFlag("R24", "1", 0);
        if(!isFirstLaunch(getApplicationContext()))
            setFlag("R88", "2", 0);
        else
            setFlag("R88", "1", 0);
        SharedPreferences prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear runs before the puts in the same editor, so flags removed since the last save
        // disappear from storage.
        editor.clear();
        for(String key : (Set<String>)flags.keySet())
        {
            if(key.compareTo("R38") != 0 && key.compareTo("R22") != 0 && key.compareTo("R39") != 0)
                editor.putString(key, (String)flags.get(key));
        }

        editor.commit();
    }

    /**
     * Removes every buttonLayer item with this draw order and marks a redraw when one was removed.
     */
    private void removeButton(int order)
    {
        Iterator iText = buttonLayer.iterator();
        while(iText.hasNext())
        {
            DrawItem d = (DrawItem)iText.next();
            if(d.getOrder() == order)
            {
                needsRedraw = true;
                iText.remove();
            }
        }
    }

    /**
     * Picks the script locale from the device locale. The first three characters, e.g. "fr_" from
     * "fr_FR", are compared with each supported code plus "_", and the first match is used; with
     * no match locale stays "en". A device locale of three characters or fewer never matches.
     */
    private void detectLocale()
    {
        ArrayList localeList = listLocales();
        String defaultLocale = Locale.getDefault().toString();
        String str_debug = (new StringBuilder("getSupportLocale device Locale: ")).append(defaultLocale).toString();
        deviceLocale = defaultLocale;
        for(String tmpLocale : (ArrayList<String>)localeList)
        {
            try
            {
                if(defaultLocale.length() <= 3 || defaultLocale.substring(0, 3).compareTo((new StringBuilder(String.valueOf(tmpLocale))).append("_").toString()) != 0)
                    continue;
                locale = tmpLocale;
            }
            catch(StringIndexOutOfBoundsException | IllegalArgumentException e)
            {
                continue;
            }
            break;
        }

    }

    /**
     * The prefix ends in "_", so clearing item 1 does not remove item 12's sprites.
     */
    private void removeItemIcons(int itemNo)
    {
        Iterator iterator = itemIconLayer.iterator();
        while(iterator.hasNext())
        {
            DrawItem di_obj = (DrawItem)iterator.next();
            if(di_obj.getFileName().startsWith((new StringBuilder(String.valueOf(itemIconPrefix))).append(itemNo).append("_").toString()))
            {
                String str_debug = (new StringBuilder("remove item_icon_obj:")).append(di_obj.getFileName()).toString();
                iterator.remove();
            }
        }
    }

    /**
     * Supported locales are the public fields of R.raw named "dg_<code>".
     */
    private static ArrayList listLocales()
    {
        ArrayList localeList = new ArrayList();
        for(Field f : R.raw.class.getFields())
        {
            try
            {
                if(f.getName().length() > 3 && f.getName().substring(0, 3).compareTo("dg_") == 0)
                    localeList.add(f.getName().substring(3));
            }
            catch(StringIndexOutOfBoundsException | IllegalArgumentException e) { }
        }

        return localeList;
    }

    /**
     * Removes only the first matching entry.
     */
    private void removeActiveItem(int itemNo)
    {
        Iterator iterator = activeItems.iterator();
        while(iterator.hasNext())
        {
            Integer i = (Integer)iterator.next();
            if(itemNo == i.intValue())
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * The postDelayed delay is seconds * 1000 / 20 milliseconds, i.e. seconds * 50: 2 gives 100
     * ms. Until ResetFlagsRunnable runs, waitingTime keeps onHotspotTouch from handling taps.
     */
    private void startWait(int seconds)
    {
        int cycles = seconds * 1000 / 20;
        waitingTime = true;
        waitingInput = true;
        handler.postDelayed(new ResetFlagsRunnable(this), cycles);
    }

    /**
     * Closes each answer field whose view exists: the field is dropped from inputManager and the
     * soft keyboard hidden. The answer map is copied first because removeField changes it during
     * the loop. The ad view re-add is posted every time, and the result is true when at least one
     * field was closed.
     */
    final boolean hideKeyboard()
    {
        boolean result = false;
        int hide_count = 0;
        for(Iterator iterator = (new HashMap(inputManager.getAnswers())).entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            int id_key = Integer.parseInt(entry.getKey().toString());
            EditText editText = (EditText)findViewById(inputManager.getViewId(id_key));
            if(editText != null)
            {
                inputManager.removeField(id_key);
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                hide_count++;
            }
        }

        postAddAdView();
        return hide_count > 0 ? true : result;
    }

    /**
     * Returns true if any answer is wrong or no answers exist. When all answers match, the keyboard is
     * hidden for each field.
     */
    private boolean checkPassword()
    {
        boolean result = false;
        HashMap pwd = new HashMap(inputManager.getAnswers());
        int fail_count = 0;
        for(Map.Entry entry : (Set<Map.Entry>)pwd.entrySet())
        {
            int id_key = Integer.parseInt(entry.getKey().toString());
            EditText editText = (EditText)findViewById(inputManager.getViewId(id_key));
            // A field whose view is missing is checked as empty text.
            String edit_str = editText != null ? editText.getText().toString() : "";
            fail_count += inputManager.checkAnswer(id_key, edit_str) ? 0 : 1;
        }

        if(fail_count <= 0 && pwd.size() > 0)
        {
            for(Map.Entry entry : (Set<Map.Entry>)pwd.entrySet())
                postHideKeyboard(Integer.parseInt(entry.getKey().toString()));

        } else
        {
            result = true;
        }
        return result;
    }

    private void hideOptionButton()
    {
        removeButton(optionButtonId);
        buttonRegions.remove(Integer.toString(optionButtonId));
    }

    /**
     * Removes the how-to-play view and its container. Without a container only overlayShown is
     * cleared.
     */
    final synchronized void removeOverlay()
    {
        if(overlayContainer != null)
        {
            overlayView.removeAllViews();
            overlayContainer.removeView(overlayView);
            overlayView = null;
            overlayContainer.removeAllViews();
            rootLayout.removeView(overlayContainer);
            overlayContainer = null;
        }
        overlayShown = false;
    }

    /**
     * Shows the how-to-play overlay once per overlayView. The dark translucent container is
     * created lazily and added to the root, and the view is scaled by screen width / 480 and
     * placed below the top bar. It fades in over 250 ms, and its close callback is a
     * StateCallbackAdapter.
     */
    static void showHowToPlay(MurderousIntent murderousintent)
    {
        if(murderousintent.overlayView == null)
        {
            FrameLayout localFrameLayout = murderousintent.rootLayout;
            if(murderousintent.overlayContainer == null)
            {
                murderousintent.overlayContainer = new FrameLayout(murderousintent.getApplicationContext());
                murderousintent.overlayContainer.setBackgroundColor(Color.argb(126, 0, 0, 0));
            }
            localFrameLayout.addView(murderousintent.overlayContainer);
            float density = murderousintent.getResources().getDisplayMetrics().density;
            Display display = ((WindowManager)murderousintent.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int i = display.getWidth();
            display.getHeight();
            float f = i / 480F;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, Math.round(120F * murderousintent.ratioH), 0, 0);
            murderousintent.overlayView = new HowToPlayView(murderousintent, f, f, density, params, murderousintent.locale);
            murderousintent.overlayView.setCloseCallback(new StateCallbackAdapter(murderousintent));
            AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            localAlphaAnimation.setDuration(250L);
            murderousintent.overlayView.startAnimation(localAlphaAnimation);
            murderousintent.overlayContainer.addView(murderousintent.overlayView);
        }
        murderousintent.overlayShown = true;
    }

    /**
     * Clears everything tied to the current scene: hotspots, image series, fixed names, the image
     * layer, messages and input text. R1 is set to -1 last.
     */
    private void resetScene()
    {
        hotspotAreas.clear();
        imageSeries.clear();
        fixedImageNames.clear();
        imageLayer.clear();
        pendingTexts.clear();
        messages.clear();
        clearFlagMessages(0);
        clearRegistMessages(0);
        setInputText("");
        setFlag("R1", "-1", 0);
    }

    /**
     * Clears buttons, hit regions, item icon sprites, hotspot strings and active items; flags and
     * the image layer are left alone.
     */
    private void clearCaches()
    {
        buttonRegions.clear();
        buttonLayer.clear();
        itemIconLayer.clear();
        hotspotStrings.clear();
        activeItems.clear();
        Runtime r = Runtime.getRuntime();
        r.freeMemory();
    }

    /**
     * Clears all flags and caches, then closes open input fields and forgets their answers.
     */
    private void resetAll()
    {
        flags.clear();
        clearCaches();
        hideKeyboard();
        inputManager.clear();
    }

    /**
     * Waits for input and, outside scene 0, saves the current row so consumeWait can return to it.
     */
    private void startTitleWait()
    {
        waitingInput = true;
        int scene = findSceneForRow(scriptRow);
        String str_debug = (new StringBuilder("waitTitle:")).append(scene).toString();
        if(scene != 0)
        {
            waitTitlePending = true;
            savedRow = scriptRow;
        }
    }

    /**
     * The menu is open when R4 is 0 or more; a missing R4 counts as -1.
     */
    private boolean isInMenu()
    {
        return Integer.parseInt(flags.get("R4") == null ? "-1" : (String)flags.get("R4")) >= 0;
    }

    /**
     * Returns false and ends a pending title wait by restoring savedRow and clearing input, which
     * makes callers drop their jump; returns true when no title wait is pending.
     */
    final boolean consumeWait()
    {
        boolean result = false;
        if(waitTitlePending)
        {
            waitingInput = false;
            skipHotspot = false;
            waitTitlePending = false;
            scriptRow = savedRow;
            setInputText("");
        } else
        {
            result = true;
        }
        return result;
    }

    private int getDisplayHeight()
    {
        return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    /**
     * 50 dp in pixels: density 2 gives 100.
     */
    private int getBarDp()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return (int)(metrics.density * 50F);
    }

    private void postInterstitialRequest()
    {
        handler.post(new AdRequestRunnable(this));
    }

    final void postAddAdView()
    {
        handler.post(new AddAdViewRunnable(this));
    }

    /**
     * Treats labelNo as a row and walks the rows after it, recording labelReturnRows[n] for each
     * "z<n>" line. The walk ends at a line starting with '@', 'E' or 'N', or at a 'g' line when no
     * return row is saved. A terminating line must exist before rowIndex runs out.
     */
    public final void scanLabel(int labelNo)
    {
        String str_debug = (new StringBuilder("searchSeenz: ")).append(labelNo).append(", prevScriptAnalysisRow:").append(prevScriptRow).toString();
        int current_row = labelNo + 1;
        boolean flag = true;
        do
        {
            String trimStr = readScriptString(rowIndex[current_row][0], rowIndex[current_row][1]).trim();
            if(!trimStr.equals(""))
                switch(trimStr.charAt(0))
                {
                case '@':
                case 'E':
                case 'N':
                    flag = false;
                    break;

                case 'g':
                    flag = prevScriptRow > 0;
                    break;

                case 'z':
                    String arr[] = splitArgs(trimStr.substring(1));
                    String debugStr3 = (new StringBuilder("searchSeenz: value[0]:")).append(arr[0]).toString();
                    labelReturnRows[Integer.parseInt(arr[0])] = current_row;
                    break;

                default:
                    break;
                }
            current_row++;
        } while(flag);
    }

    /**
     * Interprets one script line. A line can hold several commands separated by commas: each case
     * sets parts and how many leading arguments it used, and the loop continues with
     * joinFrom(parts, consumed). The default 255 ends the line, so a failed condition skips the
     * rest. Example "ifR1=3,SR2=1" with R1 = "3": the comparison uses one argument and "SR2=1"
     * runs next.
     */
    public final void runAnalysis(String str)
    {
        String command = str.trim();
        String str_debug = (new StringBuilder("###Analysis str = ")).append(command).toString();
        if(command.equals(""))
            return;
        String parts[] = null;
        int compareNext = 0;
        do
        {
            // number of leading arguments this command uses; the rest is analysed next
            int consumed = 255;
            // Cases leave with break parse to reach joinFrom directly; the plain break of 'F', 'R'
            // and 'I' also passes through the compareNext check below.
            parse:
            {
                switch(command.charAt(0))
                {
                case '@':
                {
                    String debugStr = (new StringBuilder("@@@@@@@@@@: ")).append(prevScriptRow).toString();
                    boolean cancelFlg = flags.get("R23") != null && ((String)flags.get("R23")).equals("1");
                    if(isInMenu() && !cancelFlg)
                    {
                        waitingInput = true;
                        returnPending = true;
                        returnRow = loopStartRow;
                        setFlag("R25", "0", 0);
                        break parse;
                    }
                    redrawNeeded = true;
                    if(prevScriptRow > 0)
                    {
                        scriptRow = prevScriptRow;
                        String str2 = readScriptString(rowIndex[scriptRow][0], rowIndex[scriptRow][1]);
                        if(str2.charAt(0) == 'W' && str2.charAt(1) == ',')
                            scriptRow--;
                        prevScriptRow = 0;
                        labelReturnRows = (int[])labelRows.clone();
                        String rrr = (new StringBuilder("after g, back to parent row. scriptAnalysisRow: ")).append(scriptRow).toString();
                        currentLabel = "";
                    }
                    break parse;
                }

                case 'A':
                {
                    // AC removes the listed hotspot ids, and with no arguments clears all hotspots
                    // and pending texts. Only leading numeric arguments are taken; the first
                    // non-numeric one starts the next command.
                    if(command.substring(1, 2).equals("C"))
                    {
                        parts = splitArgs(command.substring(2));
                        if(parts == null)
                        {
                            hotspotAreas.clear();
                            pendingTexts.clear();
                            break parse;
                        }
                        consumed = 0;
                        int idIndex = 0;
                        while(idIndex < parts.length)
                        {
                            try
                            {
                                Integer.parseInt(parts[idIndex]);
                                consumed++;
                                idIndex++;
                                continue;
                            }
                            catch(Exception e) { }
                            break;
                        }
                        int p_ids[] = new int[consumed];
                        for(int id_index = 0; id_index < consumed; id_index++)
                            p_ids[id_index] = Integer.parseInt(parts[id_index]);

                        clearHotspots(p_ids);
                        break parse;
                    }
                    // AG registers a hit region whose values are already pixels and whose sixth
                    // argument is its label.
                    if(command.substring(1, 2).equals("G"))
                    {
                        parts = splitArgs(command.substring(2));
                        registerDrawArea(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), parts[5]);
                        break parse;
                    }
                    if(command.substring(1, 3).equals("SC"))
                    {
                        parts = splitArgs(command.substring(3));
                        areaScale = Float.parseFloat(parts[0]);
                        break parse;
                    }
                    // A<id>,x,y,w,h[,label] registers a tappable area in design units. areaScale,
                    // when set, is applied first and truncated. Values are multiplied by screen
                    // width / 240 and y is moved below the bar: on 720 px with ratioH 1.5,
                    // "A5,10,20,30,40" gives x 30, y 240, width 90, height 120. Without a label
                    // the area stores "0". consumed stays 255, so nothing after it on the line
                    // runs.
                    parts = splitArgs(command.substring(1));
                    int p_recipient = Integer.parseInt(parts[0]);
                    int p_pos_x = Integer.parseInt(parts[1]);
                    int p_pos_y = Integer.parseInt(parts[2]);
                    int p_width = Integer.parseInt(parts[3]);
                    int p_height = Integer.parseInt(parts[4]);
                    if(areaScale > 0.0F)
                    {
                        p_pos_x = (int)(p_pos_x * areaScale);
                        p_pos_y = (int)(p_pos_y * areaScale);
                        p_width = (int)(p_width * areaScale);
                        p_height = (int)(p_height * areaScale);
                    }
                    String jumpLabel;
                    if(parts.length == 5)
                    {
                        String debugStr7 = (new StringBuilder("AreaSet no scene. scriptAnalysisRow: ")).append(scriptRow).toString();
                        jumpLabel = Integer.toString(0);
                    } else
                    {
                        jumpLabel = parts[5];
                    }
                    float mRatioW = (float)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designUnit;
                    int areaX = Math.round(p_pos_x * mRatioW);
                    int areaY = Math.round(p_pos_y * mRatioW);
                    int areaWidth = Math.round(p_width * mRatioW);
                    int areaHeight = Math.round(mRatioW * p_height);
                    int offset_y = Math.round(120F * ratioH);
                    String id_str = Integer.toString(p_recipient);
                    hotspotAreas.put(id_str, new String[] {
                        Integer.toString(areaX), Integer.toString(areaWidth), Integer.toString(offset_y + areaY), Integer.toString(areaHeight), jumpLabel, Integer.toString(scriptRow)
                    });
                    break parse;
                }

                // Loads the image index for slot parts[0] using name prefix parts[1].
                case 'C':
                    parts = splitArgs(command.substring(1));
                    loadImageIndex(Integer.parseInt(parts[0]), parts[1]);
                    consumed = 2;
                    break parse;

                case 'D':
                    if(command.substring(1, 2).equals("F"))
                    {
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(3));
                            int target = 0;
                            if(parts != null)
                                target = Integer.parseInt(parts[0]);
                            clearFlagMessages(target);
                            consumed = 1;
                            break parse;
                        }
                        // The first argument names the flag and its digits give the key, e.g. "F3"
                        // gives key 3 and "F503" a wide message for F3.
                        parts = splitArgs(command.substring(1));
                        addFlagMessage(parts[0], Integer.parseInt(parts[0].substring(1)), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
                        consumed = 6;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("R"))
                    {
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(3));
                            int target = 0;
                            if(parts != null)
                                target = Integer.parseInt(parts[0]);
                            clearRegistMessages(target);
                            consumed = 1;
                            break parse;
                        }
                        parts = splitArgs(command.substring(1));
                        addRegistMessage(parts[0], Integer.parseInt(parts[0].substring(1)), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]));
                        consumed = 6;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("I"))
                    {
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(3));
                            consumed = 0;
                            break parse;
                        }
                        // DIA makes a visible-password field, DIN a number field, DIJ and plain DI
                        // text fields. The field itself is created on the UI thread through
                        // EditTextRunnable.
                        char variant = command.charAt(2);
                        if(variant == 'A' || variant == 'N' || variant == 'J')
                            parts = splitArgs(command.substring(3));
                        else
                            parts = splitArgs(command.substring(2));
                        int p_no = Integer.parseInt(parts[0]);
                        int p_type = Integer.parseInt(parts[1]);
                        int p_x = Integer.parseInt(parts[2]);
                        int p_y = Integer.parseInt(parts[3]);
                        int p_limit = Integer.parseInt(parts[4]);
                        int p_r = Integer.parseInt(parts[5]);
                        int p_g = Integer.parseInt(parts[6]);
                        int p_b = Integer.parseInt(parts[7]);
                        boolean p_reset = parts[8].equals("1");
                        int p_width = 0;
                        int p_height = 0;
                        // The width and height arguments are optional. Fields sized 0 are
                        // auto-sized from the font size and the character limit in drawEditText.
                        if(parts.length > 9)
                        {
                            p_width = Integer.parseInt(parts[9]);
                            p_height = Integer.parseInt(parts[10]);
                            consumed = 11;
                        } else
                        {
                            consumed = 9;
                        }
                        if(variant == 'A')
                        {
                            handler.post(new EditTextRunnable(this, 1, p_no, p_type, p_x, p_y, p_limit, p_r, p_g, p_b, p_reset, p_width, p_height));
                        } else
                        if(variant == 'N')
                        {
                            String debugStrN = "DynamicInsertNumber: " + p_no + "," + p_type + "," + p_x + "," + p_y + "," + p_limit + "," + p_r + "," + p_g + "," + p_b + "," + p_reset + "," + p_width + "," + p_height;
                            handler.post(new EditTextRunnable(this, 2, p_no, p_type, p_x, p_y, p_limit, p_r, p_g, p_b, p_reset, p_width, p_height));
                        } else
                        if(variant == 'J')
                        {
                            String debugStrJ = "DynamicInsertJapanese: " + p_no + "," + p_type + "," + p_x + "," + p_y + "," + p_limit + "," + p_r + "," + p_g + "," + p_b + "," + p_reset + "," + p_width + "," + p_height;
                            handler.post(new EditTextRunnable(this, 0, p_no, p_type, p_x, p_y, p_limit, p_r, p_g, p_b, p_reset, p_width, p_height));
                        } else
                        {
                            String debugStrI = "DynamicInsert: " + p_no + "," + p_type + "," + p_x + "," + p_y + "," + p_limit + "," + p_r + "," + p_g + "," + p_b + "," + p_reset + "," + p_width + "," + p_height;
                            handler.post(new EditTextRunnable(this, 0, p_no, p_type, p_x, p_y, p_limit, p_r, p_g, p_b, p_reset, p_width, p_height));
                        }
                        break parse;
                    }
                    if(command.substring(1, 2).equals("M"))
                    {
                        if(command.substring(2, 3).equals("C"))
                        {
                            messages.clear();
                            try
                            {
                                parts = splitArgs(command.substring(3));
                                consumed = 0;
                                break parse;
                            }
                            catch(Exception e)
                            {
                                break parse;
                            }
                        }
                        String debugStrDM = "DM str: " + command;
                        // The message text is cut from the raw command, not from parts, so spaces
                        // and "/" survive. String.split drops trailing empty strings, so a
                        // trailing comma is added back. Example "DM1,10,20,100,30,0,Hello, world"
                        // gives "Hello, world". consumed equals parts.length, ending the line.
                        boolean trailingComma = command.charAt(command.length() - 1) == ',';
                        parts = splitArgs(command.substring(2));
                        int m_key = Integer.parseInt(parts[0]);
                        int m_x = Integer.parseInt(parts[1]);
                        int m_y = Integer.parseInt(parts[2]);
                        int m_width = Integer.parseInt(parts[3]);
                        int m_height = Integer.parseInt(parts[4]);
                        int m_type = Integer.parseInt(parts[5]);
                        String textParts[] = new String[parts.length - 6];
                        System.arraycopy(command.split(","), 6, textParts, 0, parts.length - 6);
                        String joined = joinWith(textParts, ",");
                        String messageStr = (new StringBuilder(String.valueOf(joined))).append(trailingComma ? "," : "").toString();
                        String debugStrRaw = "DrawMessage raw: " + messageStr + " length: " + parts.length;
                        drawDrawMessage(m_key, m_x, m_y, m_width, m_height, m_type, messageStr);
                        consumed = parts.length;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("N"))
                    {
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(3));
                            // DN arguments are parsed but produce no drawing or state change.
                            parts[0].equals("0");
                            consumed = 1;
                        } else
                        {
                            parts = splitArgs(command.substring(2));
                            Integer.parseInt(parts[0]);
                            Integer.parseInt(parts[1]);
                            Integer.parseInt(parts[2]);
                            Integer.parseInt(parts[3]);
                            Integer.parseInt(parts[4]);
                            Integer.parseInt(parts[5]);
                            consumed = 6;
                        }
                    }
                    break parse;

                case 'E':
                    break parse;

                // F and R commands are flag conditions, evaluated by the compareNext check only
                // after an if command.
                case 'F':
                case 'R':
                    break;

                case 'G':
                    // GC clears images, buttons and regions. With arguments, consumed 0 lets them
                    // run as the next commands.
                    if(command.substring(1, 2).equals("C"))
                    {
                        imageLayer.clear();
                        clearCaches();
                        try
                        {
                            parts = splitArgs(command.substring(2));
                            consumed = 0;
                        }
                        catch(Exception e) { }
                    }
                    break parse;

                case 'H':
                    // HM keeps a single hotspot string, cleared first, holding eight
                    // comma-separated values in screen pixels. The first field comes from the
                    // first argument scaled, the second from the second argument scaled plus the
                    // bar, the third and fourth from the third and fourth arguments, followed by
                    // the fifth to eighth arguments in the order 8, 5, 6, 7.
                    if(command.substring(1, 2).equals("M"))
                    {
                        parts = splitArgs(command.substring(2));
                        int p_side = Integer.parseInt(parts[0]);
                        int p_pos_x = Integer.parseInt(parts[1]);
                        int p_pos_y = Integer.parseInt(parts[2]);
                        int p_width = Integer.parseInt(parts[3]);
                        int p_anker = Integer.parseInt(parts[4]);
                        int p_event = Integer.parseInt(parts[5]);
                        int p_extra = Integer.parseInt(parts[6]);
                        int p_type = Integer.parseInt(parts[7]);
                        hotspotStrings.clear();
                        float mRatioW = (float)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / designUnit;
                        int barHeight1 = Math.round(120F * ratioH);
                        int right = Math.round(p_pos_y * mRatioW);
                        int left = Math.round(p_width * mRatioW);
                        int top = Math.round(p_side * mRatioW);
                        int bottom = Math.round(mRatioW * p_pos_x + barHeight1);
                        String hs_string = (new StringBuilder(String.valueOf(top))).append(",").append(bottom).append(",").append(right).append(",").append(left).append(",").append(p_type).append(",").append(p_anker).append(",").append(p_event).append(",").append(p_extra).toString();
                        hotspotStrings.add(hs_string);
                        consumed = 8;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("T") && command.substring(2, 3).equals("P"))
                        handler.post(new ActivityDeferredRunnable(this));
                    break parse;

                case 'I':
                    // IS shows a loaded interstitial and IL requests one; both leave through plain
                    // break into the compareNext check.
                    if(command.substring(1, 2).equals("S"))
                    {
                        if(interstitialEnabled && interstitialAd.isReady())
                            interstitialAd.show();
                        break;
                    }
                    if(command.substring(1, 2).equals("L") && interstitialEnabled)
                        postInterstitialRequest();
                    break;

                case 'J':
                {
                    parts = splitArgs(command.substring(1));
                    String label = parts[0];
                    // Labels are cut to letter and number, so "N12end" becomes "N12" before the
                    // jump.
                    Matcher matchLabel = Pattern.compile("[N|z|g](\\d+).*").matcher(label);
                    if(matchLabel.find())
                        label = (new StringBuilder(String.valueOf(label.substring(0, 1)))).append(matchLabel.group(1)).toString();
                    jumpToLabelTarget(label);
                    break parse;
                }

                case 'L':
                {
                    // Marks a loop end. In the menu the script waits and arranges a return to the
                    // loop start. Otherwise, when the current scene has no WL row with arguments
                    // recorded, it jumps back to loopStartRow.
                    if(isInMenu())
                    {
                        waitingInput = true;
                        returnPending = true;
                        returnRow = loopStartRow;
                        setFlag("R25", "0", 0);
                        break parse;
                    }
                    int scene = findSceneForRow(scriptRow);
                    if(loopEnds[scene] == 0)
                    {
                        String debugStrLoopEnd = (new StringBuilder("loopEnd. scriptAnalysisRow: ")).append(scriptRow).append(", loopStartRow: ").append(loopStartRow).toString();
                        scriptRow = loopStartRow;
                        loopJumping = true;
                    }
                    break parse;
                }

                case 'M':
                    if(command.substring(1, 2).equals("C"))
                    {
                        parts = splitArgs(command.substring(2));
                        // Writes one entry per argument into messageColor, which has only 4 slots.
                        // Each argument is its letter prefix followed by a number.
                        for(int i = 0; i < parts.length; i++)
                        {
                            int o = Integer.parseInt(parts[i].substring(1));
                            messageColor[i] = o;
                        }

                        break parse;
                    }
                    // ML and MS arguments are parsed but change no state.
                    if(command.substring(1, 2).equals("L"))
                    {
                        parts = splitArgs(command.substring(2));
                        parts[0].equals("0");
                        Integer.parseInt(parts[1]);
                        Integer.parseInt(parts[2]);
                        consumed = 3;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("S"))
                    {
                        parts = splitArgs(command.substring(2));
                        Integer.parseInt(parts[0]);
                        consumed = 1;
                        break parse;
                    }
                    // MV sets the sound effect volume in percent, e.g. 80 gives 0.8.
                    if(command.substring(1, 2).equals("V"))
                    {
                        parts = splitArgs(command.substring(2));
                        volumePercent = Integer.parseInt(parts[0]);
                        float volume = volumePercent / 100F;
                        soundPlayer.setVolume(volume);
                        consumed = 1;
                        break parse;
                    }
                    parts = splitArgs(command.substring(1));
                    playMusic(Integer.parseInt(parts[0]));
                    consumed = 1;
                    break parse;

                case 'N':
                    redrawNeeded = true;
                    break parse;

                case 'P':
                    // PB draws a registered image. In positionMode 0 the given position is
                    // ignored: the image goes to the left edge at the bar top and item_y is set to
                    // 0.
                    if(command.substring(1, 2).equals("B"))
                    {
                        parts = splitArgs(command.substring(2));
                        int level = Integer.parseInt(parts[0]);
                        int depth = Integer.parseInt(parts[1]);
                        int item_x = Integer.parseInt(parts[2]);
                        int item_y = Integer.parseInt(parts[3]);
                        int type = Integer.parseInt(parts[4]);
                        String str_debug2 = (new StringBuilder("#26 ImageDraw: level=")).append(level).append(", depth=").append(depth).append(", x=").append(item_x).append(", y=").append(item_y).append(", type=").append(type).toString();
                        float pos_x;
                        float pos_y;
                        if(positionMode == 0)
                        {
                            float scaledX = designWidth / designUnit * 0;
                            pos_x = ratioW * scaledX;
                            pos_y = designWidth / designUnit * 0 * ratioH + 120.0F * ratioH;
                            item_y = 0;
                        } else
                        {
                            float scaledX = item_x * positionScale * (designWidth / designUnit);
                            pos_x = ratioW * scaledX;
                            pos_y = item_y * positionScale * (designWidth / designUnit) * ratioH + 120.0F * ratioH;
                        }
                        String debugStrXY = (new StringBuilder("#26 ImageDraw: x=")).append(pos_x).append(", y=").append(pos_y).toString();
                        int imageNo;
                        String effectImagePrefix;
                        Bitmap buttonBitmap;
                        int img_flag;
                        String fileName;
                        if(fixedImageNames.get(depth) != null)
                        {
                            fileName = (String)fixedImageNames.get(depth);
                            buttonBitmap = loadImageByName(fileName);
                            imageNo = 0;
                            effectImagePrefix = "";
                            img_flag = 0;
                        } else
                        {
                            if(imageSeries.get(depth) != null)
                            {
                                String data[] = (String[])imageSeries.get(depth);
                                effectImagePrefix = data[0];
                                imageNo = Integer.parseInt(data[1]);
                                img_flag = 0;
                            } else
                            if(imageSeriesAlt.get(depth) != null)
                            {
                                String data[] = (String[])imageSeriesAlt.get(depth);
                                effectImagePrefix = data[0];
                                imageNo = Integer.parseInt(data[1]);
                                img_flag = 1;
                            } else
                            {
                                effectImagePrefix = "";
                                img_flag = 0;
                                imageNo = 0;
                            }
                            fileName = (new StringBuilder(String.valueOf(effectImagePrefix))).append("_").append(imageNo).toString();
                            buttonBitmap = loadImage((new StringBuilder(String.valueOf(effectImagePrefix))).append("_").toString(), imageNo);
                        }
                        Bitmap effectBitmap = scaleToScreen(buttonBitmap);
                        // An image at least as tall as the bar plus the design area (720 px at
                        // ratioH 1.5) is placed at x 0 and item_y * 2 * ratioH, without the bar
                        // offset.
                        int screenLimit = (int)(designHeight * ratioH + 120.0F * ratioH);
                        if(effectBitmap.getHeight() >= screenLimit)
                        {
                            pos_x = 0.0F;
                            float scaledY = designWidth / designUnit * item_y;
                            pos_y = ratioH * scaledY;
                        }
                        buttonBitmap.recycle();
                        DrawItem obj_draw = new DrawItem(this, effectBitmap, pos_x, pos_y, type, level, fileName);
                        if(img_flag != 0)
                        {
                            buttonLayer.add(obj_draw);
                        } else
                        {
                            clearItemLayer(level);
                            imageLayer.add(obj_draw);
                            needsRedraw = true;
                        }
                        String str_debug3 = (new StringBuilder("-- pb resource file: ")).append(effectImagePrefix).append("_").append(imageNo).toString();
                        consumed = 5;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("C"))
                    {
                        parts = splitArgs(command.substring(2));
                        clearItemLayer(Integer.parseInt(parts[0]));
                        consumed = 1;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("D"))
                    {
                        parts = splitArgs(command.substring(2));
                        Integer.parseInt(parts[0]);
                        Integer.parseInt(parts[1]);
                        consumed = 2;
                        break parse;
                    }
                    // PI lays out the item bar and then refreshes icons for every flag starting
                    // with "I", so icons reflect restored flags.
                    if(command.substring(1, 2).equals("I"))
                    {
                        parts = splitArgs(command.substring(2));
                        int start_id = Integer.parseInt(parts[0]);
                        Integer.parseInt(parts[1]);
                        int items_count = Integer.parseInt(parts[2]);
                        Integer.parseInt(parts[3]);
                        int row = Integer.parseInt(parts[4]);
                        int col_width = Integer.parseInt(parts[5]);
                        int row_height = Integer.parseInt(parts[6]);
                        int icon_width = Integer.parseInt(parts[7]);
                        int icon_height = Integer.parseInt(parts[8]);
                        Integer.parseInt(parts[9]);
                        Integer.parseInt(parts[10]);
                        Integer.parseInt(parts[11]);
                        addItemIcons(start_id, items_count, row, col_width, row_height, icon_width, icon_height);
                        consumed = 12;
                        for(String flagKey : (Set<String>)flags.keySet())
                        {
                            String flagValue = (String)flags.get(flagKey);
                            if(flagKey.substring(0, 1).equals("I"))
                                loadItemIcon(Integer.parseInt(flagKey.substring(1)), Integer.parseInt(flagValue));
                        }

                        break parse;
                    }
                    if(command.substring(1, 2).equals("L"))
                    {
                        parts = splitArgs(command.substring(2));
                        loadImageSeries(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                        consumed = 3;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("G"))
                    {
                        parts = splitArgs(command.substring(2));
                        registerImageSeries(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                        consumed = 3;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("S"))
                    {
                        // PSC sets positionScale; any positive value switches drawing to
                        // positionMode 1, and 0 or less switches back to mode 0.
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(3));
                            positionScale = Float.parseFloat(parts[0]);
                            if(positionScale > 0.0F)
                                positionMode = 1;
                            else
                                positionMode = 0;
                            String str_debug14 = (new StringBuilder("drawPositionScale ")).append(positionScale).toString();
                            break parse;
                        }
                        // PS draws a trimmed image; the tenth argument is optional and defaults to
                        // 0 when missing or not a number.
                        parts = splitArgs(command.substring(2));
                        int p_type = Integer.parseInt(parts[0]);
                        int p_line = Integer.parseInt(parts[1]);
                        int posX = Integer.parseInt(parts[2]);
                        int posY = Integer.parseInt(parts[3]);
                        int u = Integer.parseInt(parts[4]);
                        int v = Integer.parseInt(parts[5]);
                        int width = Integer.parseInt(parts[6]);
                        int height = Integer.parseInt(parts[7]);
                        int layer = Integer.parseInt(parts[8]);
                        int isItem = 0;
                        try
                        {
                            isItem = Integer.parseInt(parts[9]);
                        }
                        catch(Exception e) { }
                        drawImageTrimmed(p_type, p_line, posX, posY, u, v, width, height, layer, isItem);
                        consumed = 9;
                        break parse;
                    }
                    if(command.substring(1, 2).equals("W"))
                    {
                        // PWD stores the answer for field parts[0], joining the remaining
                        // arguments with commas so an answer may contain commas. The command
                        // prefix is four characters long.
                        if(command.substring(2, 3).equals("D"))
                        {
                            parts = splitArgs(command.substring(4));
                            String debugStr11 = (new StringBuilder("PWD str: ")).append(command).append(". 4:").append(command.substring(4)).append(", length:").append(parts.length).toString();
                            int position = Integer.parseInt(parts[0]);
                            String answer = joinFrom(parts, 1);
                            int inMenu = 0;
                            if(isInMenu())
                                inMenu = 1;
                            String debugStr12 = (new StringBuilder("SetPasswordAnswer: id:")).append(position).append(". answer:").append(answer).toString();
                            inputManager.setAnswer(position, answer, inMenu);
                            consumed = parts.length;
                        } else
                        if(command.substring(2, 3).equals("C"))
                        {
                            parts = splitArgs(command.substring(4));
                            postHideKeyboard(Integer.parseInt(parts[0]));
                            consumed = 1;
                        } else
                        if(command.substring(2, 3).equals("N"))
                        {
                            parts = splitArgs(command.substring(4));
                            // PWN: when checkPassword reports a wrong or missing answer, every
                            // argument runs as the next command; when all answers match, the first
                            // argument is skipped. Example "PWN,A,B" runs "A,B" on failure and "B"
                            // on success.
                            if(checkPassword())
                                consumed = 0;
                            else
                                consumed = 1;
                        }
                    }
                    break parse;

                case 'Q':
                    parts = splitArgs(command.substring(1));
                    setRandomFlag(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    consumed = 2;
                    break parse;

                // SC sets customScale and SS resets all state. Any other S command changes a flag;
                // ",T" text is written back with appendSplit.
                case 'S':
                {
                    String str_a = stripTag(command);
                    if(command.substring(1, 2).equals("C"))
                    {
                        parts = splitArgs(command.substring(2));
                        customScale = Float.parseFloat(parts[0]);
                        break parse;
                    }
                    if(command.substring(1, 2).equals("S"))
                    {
                        resetAll();
                        try
                        {
                            parts = splitArgs(command.substring(2));
                            consumed = 0;
                            if(str_a != "")
                                parts = appendSplit(parts, str_a);
                            break parse;
                        }
                        catch(Exception e)
                        {
                            break parse;
                        }
                    }
                    parts = splitArgs(command.substring(1));
                    if(str_a != "")
                        parts = appendSplit(parts, str_a);
                    String flagParts[] = parts[0].split("=");
                    String flag = flagParts[0];
                    int operation;
                    // The character after "=" picks the operation: "R3=+2" adds 2, "R3=*2"
                    // multiplies and "R3=5" assigns. A value written as "-1" is read as subtract
                    // 1.
                    switch(flagParts[1].charAt(0))
                    {
                    case '*':
                        operation = 3;
                        break;

                    case '+':
                        operation = 1;
                        break;

                    case '-':
                        operation = 2;
                        break;

                    default:
                        operation = 0;
                        break;
                    }
                    setFlag(flag, operation > 0 ? flagParts[1].substring(1) : flagParts[1], operation);
                    consumed = 1;
                    break parse;
                }

                case 'T':
                    // The rest of the line becomes input text, and no further command on the line
                    // runs.
                    setInputText(command.substring(1));
                    break parse;

                case 'W':
                    if(command.length() >= 2 && command.substring(1, 2).equals("K"))
                    {
                        parts = splitArgs(command.substring(2));
                        // WK14 waits for any tap: skipHotspot makes the next tap count without a
                        // label, and the current row is saved for consumeWait. WK20 starts a title
                        // wait.
                        if(parts[0].equals("14"))
                        {
                            waitingInput = true;
                            loopJumping = true;
                            skipHotspot = true;
                            waitTitlePending = true;
                            savedRow = scriptRow;
                            break parse;
                        }
                        if(parts[0].equals("20"))
                            startTitleWait();
                        break parse;
                    }
                    if(command.length() >= 2 && command.substring(1, 2).equals("L"))
                    {
                        // WL with arguments records this row as the scene's loop end and sets
                        // arrow targets from arguments like "WL,1N003". Bare WL marks the loop
                        // start and, in the menu unless R23 is 1, sets R25 to 10.
                        String loopArgs = command.substring(2).trim();
                        if(loopArgs.length() > 0)
                        {
                            int scene = findSceneForRow(scriptRow);
                            if(scene > 0)
                                loopEnds[scene] = scriptRow;
                            setWaitScenes(splitArgs(loopArgs.substring(1)));
                            waitingInput = false;
                            break parse;
                        }
                        loopStartRow = scriptRow;
                        String str_debug15 = (new StringBuilder("loopStart: ")).append(loopStartRow).toString();
                        boolean cancelFlg = flags.get("R23") != null && ((String)flags.get("R23")).equals("1");
                        if(isInMenu() && !cancelFlg)
                            setFlag("R25", "10", 0);
                        break parse;
                    }
                    if(command.length() >= 2 && command.substring(1, 2).equals("T"))
                    {
                        parts = splitArgs(command.substring(2));
                        startWait(Integer.parseInt(parts[0]));
                        consumed = 1;
                        break parse;
                    }
                    // Plain W waits for input with arrow targets, e.g. "W,1N003,3N001".
                    parts = splitArgs(command.substring(1));
                    setWaitScenes(parts);
                    break parse;

                case 'g':
                    redrawNeeded = true;
                    break parse;

                case 'i':
                {
                    String str_a2 = stripTag(command);
                    // "ifn" tests inequality and "if" equality; a true test consumes one argument
                    // so the next command runs. compareNext is set either way, so following F and
                    // R entries act as further conditions: "ifR1=3,R2=0,SR5=1" sets R5 only when
                    // both hold.
                    if(command.substring(1, 2).equals("f"))
                    {
                        if(command.substring(2, 3).equals("n"))
                        {
                            parts = splitArgs(command.substring(3));
                            String flagParts[] = parts[0].split("=");
                            String flag = flagParts[0];
                            String flagValue = flagParts[1];
                            String debugStr2 = (new StringBuilder("CompareNot: ")).append(flag).append(", ").append(flagValue).toString();
                            if(flag.equals("R1") && flags.get(flag) == null)
                                flags.put(flag, Integer.toString(-1));
                            if(flag.equals("R4") && flags.get(flag) == null)
                                flags.put(flag, Integer.toString(-1));
                            if(flags.get(flag) == null)
                                flags.put(flag, Integer.toString(0));
                            String flagStr = (String)flags.get(flag);
                            boolean notEqual;
                            if(!flagStr.equals(flagValue))
                            {
                                String debugStr3 = (new StringBuilder("--hm_flag compare is true: ")).append(flagStr).toString();
                                notEqual = true;
                            } else
                            {
                                String debugStr4 = (new StringBuilder("--hm_flag compare return false: ")).append(flagStr).toString();
                                notEqual = false;
                            }
                            if(notEqual)
                            {
                                consumed = 1;
                                if(str_a2 != "")
                                {
                                    parts = appendSplit(parts, str_a2);
                                    compareNext = 1;
                                    break parse;
                                }
                            }
                            compareNext = 1;
                        } else
                        {
                            parts = splitArgs(command.substring(2));
                            String flagParts[] = parts[0].split("=");
                            if(compareFlag(flagParts[0], flagParts[1]))
                            {
                                String str_debug6 = (new StringBuilder("Compare True. length:")).append(parts.length).toString();
                                consumed = 1;
                                if(str_a2 != "")
                                {
                                    parts = appendSplit(parts, str_a2);
                                    compareNext = 1;
                                    break parse;
                                }
                            }
                            compareNext = 1;
                        }
                    }
                    break parse;
                }

                case 'z':
                    break parse;

                default:
                    break parse;
                }
                // Reached after an if for an F or R entry: the entry itself is compared, and only
                // a match lets the rest of the line run.
                if(compareNext != 0)
                {
                    String str_a = stripTag(command);
                    parts = splitArgs(command);
                    String flagParts[] = parts[0].split("=");
                    String flag = flagParts[0];
                    String flagValue = flagParts[1];
                    String str_debug7 = (new StringBuilder("### if_flag ")).append(flagParts[0]).append(":").append(flagParts[1]).toString();
                    if(compareFlag(flag, flagValue))
                    {
                        consumed = 1;
                        if(str_a != "")
                            parts = appendSplit(parts, str_a);
                    }
                }
            }
            command = joinFrom(parts, consumed);
        } while(command != null);
        String debugAMsg = (new StringBuilder("###End of Analysis exitloop: ")).append(redrawNeeded).toString();
    }

    /**
     * Handles a finger lift over the game. Taps count only while waiting for input, with hotspots
     * enabled, no option view and no timed wait. Candidates are checked in this order: buttons
     * (ascending), popup ids 18 to 25, then other areas, and the first region containing the tap
     * wins. The result is false when the tap was handled and true when it missed.
     */
    public final boolean onHotspotTouch(MotionEvent event)
    {
        boolean result;
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            float touchX = event.getX();
            float touchY = event.getY() - (float)statusBarHeight;
            String str_debug = (new StringBuilder("AREA HIT touch position: ")).append(touchX).append(", ").append(touchY).toString();
            float mRatioW = ratioW;
            float mRatioH = ratioH;
            HashMap hsAreas = new HashMap();
            if(waitingInput && !hotspotsDisabled && !optionViewShown && !waitingTime)
            {
                int r39Value = Integer.parseInt(flags.get("R39") == null ? "0" : (String)flags.get("R39"));
                String r23Value;
                if(flags.get("R23") == null)
                    r23Value = "0";
                else
                    r23Value = (String)flags.get("R23");
                boolean isMenu = isInMenu();
                ArrayList keys = new ArrayList();
                ArrayList buttonIds = new ArrayList();
                ArrayList popupIds = new ArrayList();
                ArrayList areaIds = new ArrayList();
                // buttonRegions is added last, so its entry replaces a hotspot area with the same
                // id.
                hsAreas.putAll(hotspotAreas);
                hsAreas.putAll(buttonRegions);
                for(String idStr : (Set<String>)hotspotAreas.keySet())
                {
                    if(Integer.parseInt(idStr) != closeButtonId)
                    {
                        if(Integer.parseInt(idStr) >= popupStartId && Integer.parseInt(idStr) <= popupEndId)
                        {
                            popupIds.add(Integer.valueOf(Integer.parseInt(idStr)));
                            continue;
                        }
                        // Arrow ids in hotspotAreas are ignored; arrows respond only through
                        // buttonRegions.
                        if(Integer.parseInt(idStr) != leftButtonId && Integer.parseInt(idStr) != rightButtonId && Integer.parseInt(idStr) != backButtonId)
                            areaIds.add(Integer.valueOf(Integer.parseInt(idStr)));
                    }
                }

                Collections.sort(popupIds);
                Collections.sort(areaIds);
                for(String idStr : (Set<String>)buttonRegions.keySet())
                {
                    // Close is offered only in the menu. Arrows whose scene is null, or all arrows
                    // when R39 is 1, are skipped.
                    if(Integer.parseInt(idStr) == closeButtonId && !isMenu || Integer.parseInt(idStr) == backButtonId && (backEnabled || r39Value == 1) || Integer.parseInt(idStr) == leftButtonId && (leftEnabled || r39Value == 1) || Integer.parseInt(idStr) == rightButtonId && (rightEnabled || r39Value == 1))
                        continue;
                    buttonIds.add(Integer.valueOf(Integer.parseInt(idStr)));
                }

                Collections.sort(buttonIds);
                keys.addAll(buttonIds);
                keys.addAll(popupIds);
                keys.addAll(areaIds);
                Iterator iterator = keys.iterator();
                int areaRow = 0;
                int currentRow = 0;
                String triggerJump = "0";
                int hotspotId;
                boolean isAreaHit;
                while(true)
                {
                    if(!iterator.hasNext())
                    {
                        hotspotId = 0;
                        isAreaHit = false;
                        break;
                    }
                    String idStr = ((Integer)iterator.next()).toString();
                    String areaInfo[] = (String[])hsAreas.get(idStr);
                    float mPosX = Float.parseFloat(areaInfo[0]);
                    float mPosY = Float.parseFloat(areaInfo[2]);
                    float mWidth = Float.parseFloat(areaInfo[1]);
                    float mHeight = Float.parseFloat(areaInfo[3]);
                    if(areaInfo[4] == null)
                        triggerJump = "0";
                    else
                        triggerJump = areaInfo[4];
                    areaRow = Integer.parseInt(areaInfo[5]);
                    // Plain areas report the row that registered them; buttons, items and popups
                    // report scriptRow - 1.
                    if(Integer.parseInt(idStr) != leftButtonId && Integer.parseInt(idStr) != rightButtonId && Integer.parseInt(idStr) != backButtonId && Integer.parseInt(idStr) != closeButtonId && (Integer.parseInt(idStr) < itemHotspotStart || Integer.parseInt(idStr) > itemHotspotEnd) && Integer.parseInt(idStr) != popupHotspot && (Integer.parseInt(idStr) < popupStartId || Integer.parseInt(idStr) > popupEndId))
                        currentRow = Integer.parseInt(areaInfo[5]);
                    else
                        currentRow = scriptRow - 1;
                    float xWidth = mPosX + mWidth;
                    float yHeight = mPosY + mHeight;
                    if(isMenu)
                    {
                        // In the menu only popup, close, item and about hotspots respond. When the
                        // input text length changed since the last tap, the tap only updates
                        // inputLength (or clears text if it shrank) and is ignored. A hit counts
                        // only when R23 is 0 or less.
                        if(touchX >= mPosX && touchX <= xWidth && touchY >= mPosY && touchY <= yHeight && (Integer.parseInt(idStr) >= popupStartId && Integer.parseInt(idStr) <= popupEndId || Integer.parseInt(idStr) == closeButtonId || Integer.parseInt(idStr) >= itemHotspotStart && Integer.parseInt(idStr) <= itemHotspotEnd || Integer.parseInt(idStr) == popupHotspot))
                        {
                            if(textInput.getText() != null)
                            {
                                int textLength = textInput.getText().length();
                                if(inputLength != textLength)
                                {
                                    if(inputLength > textLength)
                                    {
                                        setInputText("");
                                        return false;
                                    }
                                    inputLength = textLength;
                                    return false;
                                }
                                setInputText("");
                            }
                            hotspotId = Integer.parseInt(idStr);
                            isAreaHit = Integer.parseInt(r23Value) <= 0;
                            break;
                        }
                    } else
                    if(touchX >= mPosX && touchX <= xWidth && touchY >= mPosY && touchY <= yHeight)
                    {
                        hotspotId = Integer.parseInt(idStr);
                        isAreaHit = true;
                        break;
                    }
                }
                String str_debug_hit = (new StringBuilder("AREA HIT click on hotspot? ")).append(isAreaHit).toString();
                // After WK14 any tap counts as a hit with no label.
                if(skipHotspot)
                {
                    isAreaHit = true;
                    triggerJump = "0";
                }
                if(isAreaHit)
                {
                    // The same text-length check applies outside the menu, except for arrow labels
                    // L, R and B.
                    if(textInput.getText() != null && triggerJump.charAt(0) != 'L' && triggerJump.charAt(0) != 'R' && triggerJump.charAt(0) != 'B')
                    {
                        int textLength = textInput.getText().length();
                        if(inputLength != textLength)
                        {
                            if(inputLength > textLength)
                            {
                                setInputText("");
                                return false;
                            }
                            inputLength = textLength;
                            return false;
                        }
                        setInputText("");
                    }
                    skipHotspot = false;
                    if(!triggerJump.equals("0"))
                    {
                        String debugM = (new StringBuilder("manual jump: ")).append(triggerJump).toString();
                        switch(triggerJump.charAt(0))
                        {
                        case 'J':
                            triggerJump = triggerJump.substring(1);
                            break;

                        default:
                            break;
                        }
                        // Item, popup, arrow, close, option and save hotspots jump as global, so a
                        // 'g' jump returns to the reported row.
                        jumpToLabel(triggerJump, currentRow, hotspotId >= itemHotspotStart && hotspotId <= itemHotspotEnd || hotspotId == popupHotspot || hotspotId == leftButtonId || hotspotId == rightButtonId || hotspotId == backButtonId || hotspotId == closeButtonId || hotspotId == optionButtonId || hotspotId == saveButtonId);
                    } else
                    if(hotspotId >= itemHotspotStart && hotspotId <= itemHotspotEnd)
                    {
                        // An item hotspot without a label selects the item, setting R3 to item
                        // number + 1, but only while its flag is 1 to 9.
                        int itemNo = hotspotId - itemHotspotStart;
                        String stt;
                        if(flags.get((new StringBuilder("I")).append(itemNo).toString()) == null)
                            stt = "0";
                        else
                            stt = (String)flags.get((new StringBuilder("I")).append(itemNo).toString());
                        if(Integer.parseInt(stt) > 0 && Integer.parseInt(stt) < 10)
                            setFlag("R3", Integer.toString(itemNo + 1), 0);
                    } else
                    if(hotspotId >= popupStartId && hotspotId <= popupEndId)
                    {
                        // A popup tap uses the 'g' section of the row that created it: popupLabelB
                        // returns to returnRow, any other label jumps there with R1 set to the
                        // popup id. Without a section the script keeps waiting.
                        int currentJumpGroup = findJumpGroup(areaRow);
                        String str_debug2 = (new StringBuilder("item popup hotspot: ")).append(areaRow).append(", group: ").append(currentJumpGroup).append(", current_row: ").append(currentRow).toString();
                        if(currentJumpGroup > 0)
                        {
                            setFlag("R1", Integer.toString(hotspotId), 0);
                            String g_label = (new StringBuilder("g")).append(currentJumpGroup).toString();
                            if(g_label.equalsIgnoreCase(popupLabelB))
                            {
                                scriptRow = returnRow;
                                redrawNeeded = true;
                                returnPending = false;
                                returnRow = 0;
                            } else
                            {
                                jumpToLabel(g_label, currentRow, true);
                            }
                            waitingInput = false;
                        } else
                        {
                            waitingInput = true;
                        }
                    } else
                    {
                        // Other areas set R1 to the hotspot id. When the scene has a loop end row,
                        // the script resumes just before it: area 7 in scene 12 with loopEnds[12]
                        // = 340 gives scriptRow 339. Otherwise the scene restarts through
                        // "N<scene>", and scene 0 just stops waiting.
                        if((hotspotId >= 0 && hotspotId < popupStartId || hotspotId > popupEndId && hotspotId < itemHotspotStart) && hotspotId != closeButtonId)
                        {
                            int scene = findSceneForRow(areaRow);
                            if(loopEnds[scene] > 0)
                            {
                                int loopEndRow = loopEnds[scene];
                                setFlag("R1", Integer.toString(hotspotId), 0);
                                scriptRow = loopEndRow - 1;
                            } else
                            {
                                if(scene <= 0)
                                {
                                    waitingInput = false;
                                    return false;
                                }
                                setFlag("R1", Integer.toString(hotspotId), 0);
                                jumpToLabel((new StringBuilder("N")).append(scene).toString(), currentRow, false);
                            }
                        }
                        waitingInput = false;
                    }
                    return false;
                }
                // A missed tap in an open menu popup closes it when R23 is above 0; otherwise
                // input text is cleared or its new length remembered.
                if(isMenu && popupOpen)
                {
                    if(Integer.parseInt(r23Value) > 0)
                        jumpToLabel("C", scriptRow - 1, true);
                } else
                if(textInput.getText() != null)
                {
                    int textLength = textInput.getText().length();
                    if(inputLength >= textLength)
                        setInputText("");
                    else
                        inputLength = textLength;
                }
                return true;
            }
            String str_debug3 = (new StringBuilder("keyWait:")).append(waitingInput).append(", disabledHotSpot:").append(hotspotsDisabled).append(", waitTime: ").append(waitingTime).toString();
            result = false;
        } else
        {
            result = false;
        }
        return result;
    }

    /**
     * Shows or hides the three arrows. Each is created once, placed and given a hit region
     * labelled L, R or B. The left and right arrows are centred vertically on the design area and
     * the back arrow centred at its bottom: with ratioH 1.5 and an 80 px arrow, y = 180 + 270 - 40
     * = 410.
     */
    public final void drawButtons()
    {
        leftEnabled = leftScene == null;
        rightEnabled = rightScene == null;
        backEnabled = backScene == null;
        if(!leftEnabled)
        {
            if(!hasButton("btn_left_01"))
            {
                int resourceId = getResources().getIdentifier("btn_left_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                String str_info = (new StringBuilder("beforeOnDraw show left btn width: ")).append(buttonBitmap.getWidth()).append(", height: ").append(buttonBitmap.getHeight()).toString();
                int width = buttonBitmap.getWidth();
                int height = buttonBitmap.getHeight();
                int posY = Math.round(120.0F * ratioH + (designHeight * ratioH) / 2.0F - height / 2);
                String str_info2 = (new StringBuilder("beforeOnDraw btn_left_pos_y: ")).append(posY).append(", BAR_HEIGHT: ").append(120.0F * ratioH).append(", device_density: ").append(deviceDensity).toString();
                DrawItem obj_button_left = new DrawItem(this, buttonBitmap, 0.0F, posY, 1, leftButtonId, "btn_left_01");
                buttonLayer.add(obj_button_left);
                registerDrawArea(leftButtonId, 0, posY, width, height, "L");
            }
        } else
        {
            removeButton(leftButtonId);
        }
        if(!rightEnabled)
        {
            if(!hasButton("btn_right_01"))
            {
                int resourceId = getResources().getIdentifier("btn_right_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                String str_info = (new StringBuilder("beforeOnDraw show right btn width: ")).append(buttonBitmap.getWidth()).append(", height: ").append(buttonBitmap.getHeight()).toString();
                int width = buttonBitmap.getWidth();
                int height = buttonBitmap.getHeight();
                int posX = Math.round(designWidth * ratioW - width);
                int posY = Math.round(120.0F * ratioH + (designHeight * ratioH) / 2.0F - height / 2);
                String str_info2 = (new StringBuilder("beforeOnDraw btn_right_pos_y: ")).append(posY).append(", BAR_HEIGHT: ").append(120.0F * ratioH).append(", device_density: ").append(deviceDensity).toString();
                DrawItem obj_button_right = new DrawItem(this, buttonBitmap, posX, posY, 1, rightButtonId, "btn_right_01");
                buttonLayer.add(obj_button_right);
                registerDrawArea(rightButtonId, posX, posY, width, height, "R");
            }
        } else
        {
            removeButton(rightButtonId);
        }
        if(!backEnabled)
        {
            if(!hasButton("btn_back_01"))
            {
                int resourceId = getResources().getIdentifier("btn_back_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                String str_info = (new StringBuilder("beforeOnDraw show back btn width: ")).append(buttonBitmap.getWidth()).append(", height: ").append(buttonBitmap.getHeight()).toString();
                int width = buttonBitmap.getWidth();
                int height = buttonBitmap.getHeight();
                int posX = Math.round((designWidth * ratioW) / 2.0F - width / 2);
                int posY = Math.round(120.0F * ratioH + (designHeight * ratioH - height));
                String str_info2 = (new StringBuilder("beforeOnDraw btn_back_pos_y: ")).append(posY).append(", BAR_HEIGHT: ").append(120.0F * ratioH).append(", device_density: ").append(deviceDensity).append(", btn_back_level: 103").toString();
                DrawItem obj_button_back = new DrawItem(this, buttonBitmap, posX, posY, 1, backButtonId, "btn_back_01");
                buttonLayer.add(obj_button_back);
                registerDrawArea(backButtonId, posX, posY, width, height, "B");
            }
        } else
        {
            removeButton(backButtonId);
        }
    }

    /**
     * Adds the close button once at design point 218 across and 17 down, doubled by designWidth /
     * designUnit: ratio 1.5 and a 60 px button give x = 654 - 60 = 594 and y = 51 + 180 = 231.
     */
    public final void drawCloseButton()
    {
        if(!hasButton("comm_0"))
        {
            int resourceId = getResources().getIdentifier("comm_0", "drawable", getPackageName());
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = BitmapConfigs.preferredConfig(this);
            opt.inPurgeable = true;
            Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
            String str_info = (new StringBuilder("drawCloseBtn show close btn width: ")).append(buttonBitmap.getWidth()).append(", height: ").append(buttonBitmap.getHeight()).toString();
            int width = buttonBitmap.getWidth();
            int height = buttonBitmap.getHeight();
            int posX = (int)(designWidth / designUnit * 218 * ratioW) - width;
            int posY = (int)(designWidth / designUnit * 17 * ratioH + ratioH * 120.0F);
            String str_info2 = (new StringBuilder("beforeOnDraw btn_back_pos_y: ")).append(posY).append(", BAR_HEIGHT: ").append(ratioH * 120.0F).append(", device_density: ").append(deviceDensity).append(", btn_back_level: 104").toString();
            DrawItem obj_button_close = new DrawItem(this, buttonBitmap, posX, posY, 1, closeButtonId, "comm_0");
            buttonLayer.add(obj_button_close);
            registerDrawArea(closeButtonId, posX, posY, width, height, "C");
        }
    }

    /**
     * Loads the banner, then schedules the title transition, allowing continue only when a save
     * exists.
     */
    public final void showAds()
    {
        adsEnabled = true;
        if(adView != null)
            adView.loadAd(adRequest);
        else
        if(nendAdView != null)
            nendAdView.loadAd();
        scheduleTransition(true, canContinueGame(getApplicationContext()));
    }

    /**
     * Starts over at scene 0. The save runs before resetAll clears flags, and the overlay is
     * removed through a posted runnable.
     */
    public final void restartGame()
    {
        leftScene = null;
        rightScene = null;
        backScene = null;
        if(isFirstLaunch(getApplicationContext()))
            saveGame();
        resetAll();
        handler.post(new RemoveOverlayRunnable(this));
        hotspotsDisabled = false;
        optionViewShown = false;
        jumpToLabelTarget("N000");
    }

    /**
     * Indexes the script resource "dg" or "dg_<locale>". Lines end with a CR LF byte pair, leading
     * tab bytes are skipped, blank lines take no row, and a line starting with 'E' stops indexing.
     * 'N' and 'g' lines record their row under the number in their next three characters: "N012"
     * gives sceneRows[12] and "g5ab" gives jumpRows[5]. At most 8191 rows fit.
     */
    public final void loadScript()
    {
        String scriptFileName = (new StringBuilder(String.valueOf("dg"))).append(locale.length() > 0 ? "_" + locale : "").toString();
        scriptBytes = ResourceLoader.loadRawBytes(getApplicationContext(), scriptFileName);
        int totalSize = scriptBytes.length;
        // skip a UTF-8 byte order mark
        int i = (scriptBytes[0] & 0xff) == 239 && (scriptBytes[1] & 0xff) == 187 && (scriptBytes[2] & 0xff) == 191 ? 3 : 0;
        boolean scenePrefixN = false;
        boolean processStart = true;
        int rowIndexCount = 0;
        boolean scenePrefixG = false;
        while(i < totalSize)
        {
            if(processStart)
            {
                if(scriptBytes[i] == 13 && scriptBytes[i + 1] == 10)
                {
                    i += 2;
                    continue;
                }
                if(scriptBytes[i] != 9)
                {
                    if(scriptBytes[i] == 69)
                        break;
                    rowIndex[rowIndexCount][0] = i;
                    if(scriptBytes[i] == 78)
                        scenePrefixN = true;
                    else
                    if(scriptBytes[i] == 103)
                        scenePrefixG = true;
                    processStart = false;
                    continue;
                }
            } else
            if(scriptBytes[i] == 13 && scriptBytes[i + 1] == 10)
            {
                rowIndex[rowIndexCount][1] = i - rowIndex[rowIndexCount][0];
                if(scenePrefixN)
                {
                    String line_str = readScriptString(rowIndex[rowIndexCount][0] + 1, rowIndex[rowIndexCount][1] - 1);
                    int scene_id = Integer.parseInt(line_str.substring(0, line_str.length() < 3 ? line_str.length() : 3));
                    sceneRows[scene_id] = rowIndexCount;
                    scenePrefixN = false;
                } else
                if(scenePrefixG)
                {
                    String line_str = readScriptString(rowIndex[rowIndexCount][0] + 1, rowIndex[rowIndexCount][1] - 1);
                    String g_str = line_str.substring(0, line_str.length() < 3 ? line_str.length() : 3);
                    Matcher matchG = Pattern.compile("^(\\d+).*").matcher(g_str);
                    if(matchG.find())
                        g_str = matchG.group(1);
                    int g_id = Integer.parseInt(g_str);
                    jumpRows[g_id] = rowIndexCount;
                    scenePrefixG = false;
                }
                rowIndexCount++;
                i += 2;
                processStart = true;
                continue;
            }
            i++;
        }
        // A final line with no CR LF still gets its length.
        if(!processStart)
            rowIndex[rowIndexCount][1] = i - rowIndex[rowIndexCount][0];
        // The sorted copy puts zeros first and is what findJumpGroup and findSceneForRow scan.
        sortedJumpRows = (int[])jumpRows.clone();
        Arrays.sort(sortedJumpRows);
    }

    /**
     * Sets up tracking, an interstitial and push registration, detects the locale, stores
     * packageName for the static preference helpers, loads sound and computes ratios from screen
     * width. It then builds the views: root 111 holds the game view, frame 222 for text fields,
     * the menu, container 223 and one ad view.
     */
    @Override
    public void onCreate(Bundle bs)
    {
        super.onCreate(bs);
        if(partyTrackEnabled)
        {
            Context context = getApplicationContext();
            int appId = partyTrackAppId;
            String appKey = partyTrackKey;
            // Assigns the tracking SDK's static fields with app id, key, context and version code,
            // then runs its task.
            it.partytrack.sdk.a.d.a = appId;
            it.partytrack.sdk.a.d.b = appKey;
            it.partytrack.sdk.a.d.l = context.getApplicationContext();
            try
            {
                it.partytrack.sdk.a.d.d = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            (new it.partytrack.sdk.a.j()).execute(new Void[0]);
        }
        if(interstitialEnabled)
            interstitialAd = new InterstitialAd(this, interstitialUnitId);
        if(gcmEnabled)
        {
            PackageInfo packageInfo = null;
            try
            {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
            catch(Exception e) { }
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE);
            int oldVersionCode = sharedPreferences.getInt("CURRENT_VERSIONCODE", -1);
            // After an app update, with consent stored, the new version code is saved and
            // registration repeated.
            if(sharedPreferences.getBoolean("PUSH_CONSENT", false) && oldVersionCode < packageInfo.versionCode)
            {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("CURRENT_VERSIONCODE", packageInfo.versionCode);
                editor.commit();
                GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
            }
            try
            {
                Context context = getApplicationContext();
                int sdk = Build.VERSION.SDK_INT;
                // Below API level 8 or without the com.google.android.gsf package an exception is
                // thrown; the catch below logs it, so registration is skipped and startup
                // continues.
                if(sdk < 8)
                    throw new UnsupportedOperationException((new StringBuilder("Device must be at least API Level 8 (instead of ")).append(sdk).append(")").toString());
                PackageManager packageManager = context.getPackageManager();
                try
                {
                    packageManager.getPackageInfo("com.google.android.gsf", 0);
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
                }
                GCMRegistrar.checkDevice(getApplicationContext());
                // With no registration id the app registers and stores consent as true.
                if(TextUtils.isEmpty(GCMRegistrar.getRegistrationId(getApplicationContext())))
                {
                    Log.e("", "\u767b\u9332\u3057\u3066\u307e\u305b\u3093");
                    GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
                    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("PUSH_CONSENT", true);
                    editor.commit();
                } else
                {
                    Log.e("", "\u767b\u9332\u6e08\u307f");
                }
            }
            catch(Exception e)
            {
                Log.e("", (new StringBuilder("Google Play or Gmail Account \u306a\u3044\u3067\u3059  :")).append(e.toString()).toString());
            }
        }
        detectLocale();
        String str_debug = (new StringBuilder("defaultLocale: ")).append(locale).toString();
        packageName = getPackageName();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundManager.release();
        SoundManager.init(getApplicationContext());
        SoundManager.load();
        soundPlayer = new SoundPlayer(this);
        if(soundPlayer != null)
        {
            soundPlayer.load("se02");
            float volume = volumePercent / 100F;
            soundPlayer.setVolume(volume);
        }
        clearCaches();
        resetScene();
        deviceDensity = getResources().getDisplayMetrics().density;
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int sw = display.getWidth();
        int sh = display.getHeight();
        // Example: a 720 px wide screen gives ratioW and ratioH 1.5.
        ratioW = (float)sw / designWidth;
        ratioH = ratioW;
        String debugScreen = (new StringBuilder("sw: ")).append(sw).append(", sh:").append(sh).append(", device_density: ").append(deviceDensity).append(", ratio_w: ").append(ratioW).append(", ratio_h: ").append(ratioH).append(", name: ").append(getPackageName()).toString();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        switch(displaymetrics.densityDpi)
        {
        case DisplayMetrics.DENSITY_LOW:
            statusBarHeight = statusBarDp120;
            fontSize = fontSizeDp120;
            break;

        case DisplayMetrics.DENSITY_MEDIUM:
            statusBarHeight = statusBarDp160;
            fontSize = fontSizeDp160;
            break;

        case DisplayMetrics.DENSITY_HIGH:
            statusBarHeight = statusBarDp240;
            fontSize = fontSizeDp240;
            break;

        case DisplayMetrics.DENSITY_XHIGH:
            statusBarHeight = statusBarDp320;
            fontSize = fontSizeDp320;
            break;

        case DisplayMetrics.DENSITY_XXHIGH:
            statusBarHeight = statusBarDp480;
            fontSize = fontSizeDp480;
            break;

        default:
            statusBarHeight = statusBarDp160;
            fontSize = fontSizeDp160;
            break;
        }
        // A device model matched through BuildInfo.isModel gets fixed font size 32 and status bar
        // height 40.
        fontSize = BuildInfo.isModel("Kindle Fire") ? 32 : fontSize;
        statusBarHeight = BuildInfo.isModel("Kindle Fire") ? 40 : statusBarHeight;
        rootLayout = new FrameLayout(getApplicationContext());
        rootLayout.setId(111);
        gameView = new GameView(this, getApplicationContext());
        FrameLayout animator = new FrameLayout(getApplicationContext());
        animator.setId(222);
        animator.setBackgroundColor(Color.argb(0, 255, 0, 0));
        rootLayout.addView(gameView);
        rootLayout.addView(animator);
        menuView = new MenuView(getApplicationContext());
        menuView.setListener(new MainActivityListener(this));
        rootLayout.addView(menuView);
        setContentView(rootLayout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout textInputContainer = new LinearLayout(getApplicationContext());
        textInputContainer.setOrientation(1);
        textInputContainer.setId(223);
        rootLayout.addView(textInputContainer);
        // AdlantisView is used for Japanese device locales when enabled, then NendAdView under the
        // same locale test, and otherwise the banner AdView.
        if(deviceLocale.startsWith("ja") && adlantisEnabled)
        {
            adlantisView = new AdlantisView(this);
            adlantisView.setPublisherID(adlantisKey);
            if(sh >= minLayoutHeight)
            {
                int resourceId = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                Math.round(statusBarHeight + Math.round(120F * ratioH) + Math.round(designHeight * ratioH) + Math.round(fontSize * 3) + buttonBitmap.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBarDp());
                // On displays at least minLayoutHeight tall, adOffsetY is where the option and
                // save buttons sit: 1280 px, 50 dp = 100 px, a 60 px button and status bar 50 give
                // 1070. Otherwise it is 0 and the ad view's top is used later.
                adOffsetY = getDisplayHeight() - getBarDp() - buttonBitmap.getHeight() - statusBarHeight;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                adlantisView.setLayoutParams(params);
            } else
            {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBarDp());
                adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                adParams.setMargins(0, 0, 0, 0);
                adlantisView.setLayoutParams(adParams);
                adOffsetY = 0;
            }
            rootLayout.addView(adlantisView);
        } else
        if(nendEnabled && deviceLocale.startsWith("ja"))
        {
            nendAdView = new NendAdView(getApplicationContext(), nendSpotId, nendApiKey);
            if(sh >= minLayoutHeight)
            {
                int resourceId = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                Math.round(statusBarHeight + Math.round(120F * ratioH) + Math.round(designHeight * ratioH) + Math.round(fontSize * 3) + buttonBitmap.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adOffsetY = getDisplayHeight() - getBarDp() - buttonBitmap.getHeight() - statusBarHeight;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                nendAdView.setLayoutParams(params);
            } else
            {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBarDp());
                adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                adParams.setMargins(0, 0, 0, 0);
                nendAdView.setLayoutParams(adParams);
                adOffsetY = 0;
            }
            rootLayout.addView(nendAdView);
        } else
        {
            AdSize adSize;
            if(BuildInfo.isModel("Kindle Fire"))
            {
                adSize = new AdSize(600, 90);
                adView = new AdView(this, adSize, adUnitId);
            } else
            {
                adSize = new AdSize(320, 50);
                adView = new AdView(this, AdSize.BANNER, adUnitId);
            }
            adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
            adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
            if(sh >= minLayoutHeight)
            {
                int resourceId = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
                BitmapFactory.Options opt = new BitmapFactory.Options();
                Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
                int logicalDensity = Math.round(statusBarHeight + Math.round(120F * ratioH) + Math.round(designHeight * ratioH) + Math.round(fontSize * 3) + buttonBitmap.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adOffsetY = getDisplayHeight() - getBarDp() - buttonBitmap.getHeight() - statusBarHeight;
                adTopMargin = logicalDensity;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                adView.setLayoutParams(params);
            } else
            {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                adParams.setMargins(0, 0, 0, 0);
                adView.setLayoutParams(adParams);
                adOffsetY = 0;
            }
            activity = this;
            rootLayout.addView(adView);
            // adHeight is set only for the banner AdView, and onDestroy uses it to decide whether
            // to destroy that view.
            adHeight = Math.round(adSize.getHeight() * deviceDensity);
        }
        gestureDetector = new GestureDetector(getApplicationContext(), new TouchListener(this));
        touchListener = new TouchListener(this, getApplicationContext(), gestureDetector);
        idacBuild = getPackageName().indexOf("jp.co.idac") != -1;
        Window window = getWindow();
        Application app = getApplication();
        // When the package name check sets idacBuild, sound 3 starts immediately.
        if(idacBuild)
            SoundService.play(app, 3);
        handler.post(new ShowInterstitialRunnable(this, app, window));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Only the banner AdView is destroyed here, since adHeight stays 0 on the other ad paths.
        if(adHeight > 0)
            adView.destroy();
        if(soundPlayer != null)
            soundPlayer.release();
        soundPlayer = null;
        // Clears the interrupt status of the current thread.
        Thread.interrupted();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        String str_debug2 = (new StringBuilder("onPause scriptAnalysisRow: ")).append(scriptRow).toString();
        // Saves on pause only while isFirstLaunch is true, and not in scene 70. Outside any 'g'
        // section, scenes 0 and 50 are not saved either.
        int scene = findSceneForRow(scriptRow);
        int jump_group = findJumpGroup(scriptRow);
        boolean is_auto = isFirstLaunch(getApplicationContext());
        if(jump_group == 0 && (scene == 0 || scene == 50) || !is_auto)
        {
            String str_debug3 = (new StringBuilder("do not save game when exit at N000, N050 or is_auto=false. is_auto: ")).append(is_auto).toString();
        } else
        if(scene != 70)
        {
            saveGame();
        }
        if(optionView != null)
            optionView.pause();
        if(soundPlayer != null)
            soundPlayer.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(soundPlayer != null)
            soundPlayer.resume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches go to the gesture detector held by touchListener.
        return touchListener.getGestureDetector().onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Measures the status bar once per process, since statusBarMeasured is static, replacing
        // the per-density guess from onCreate.
        if(!statusBarMeasured)
        {
            Rect rectangle = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight = rectangle.top;
            statusBarMeasured = true;
        }
    }

    /**
     * Set in onCreate; the static preference helpers use it as the preferences file name, so they
     * read an empty name before onCreate has run.
     */
    public static String packageName = "";
    static boolean statusBarMeasured = false;
    public static boolean idacBuild = true;
    public static SoundPlayer soundPlayer = null;
    /**
     * Index into rowIndex of the line being interpreted; jumps assign it directly.
     */
    int scriptRow;
    /**
     * Row to return to when a 'g' section ends; 0 means none.
     */
    int prevScriptRow;
    /**
     * Row of the most recent bare WL; loops and menu returns jump back to it.
     */
    int loopStartRow;
    /**
     * Row restored by consumeWait when a title wait ends.
     */
    int savedRow;
    RenderThread renderThread;
    GameView gameView;
    SurfaceHolder surfaceHolder;
    private byte scriptBytes[];
    private GestureDetector gestureDetector;
    private TouchListener touchListener;
    OptionView optionView;
    AdView adView;
    InterstitialAd interstitialAd;
    MenuView menuView;
    AdlantisView adlantisView;
    NendAdView nendAdView;
    Bitmap backgroundBitmap;
    /**
     * Scene transition task set by scheduleTransition and cleared by finishTransition; both lock
     * on the task object itself.
     */
    Runnable pendingTask;
    private boolean unusedFlag = true;
    int rowIndex[][];
    int sceneRows[];
    int rowBounds[];
    int flagIndex[];
    int messageColor[];
    int pendingRow;
    boolean leftEnabled;
    boolean rightEnabled;
    boolean backEnabled;
    String leftScene;
    String rightScene;
    String backScene;
    String savedLeftScene;
    String savedRightScene;
    String savedBackScene;
    int loopEnds[];
    int maxDepth;
    int currentDepth;
    int labelRows[];
    int jumpRows[];
    int sortedJumpRows[];
    boolean analysisActive;
    boolean loopJumping;
    boolean jumpPending;
    boolean skipHotspot;
    int unusedCounter;
    boolean waitingInput;
    boolean waitTitlePending;
    boolean waitingTime;
    boolean redrawNeeded;
    int renderState;
    private final int modeFirst;
    private final int modeSecond;
    private final int modeThird;
    public final int barHeight;
    public final int gridSize;
    public final int maxRows;
    public final int labelBarHeight;
    public final int buttonHeight;
    int designWidth;
    int designHeight;
    int designUnit;
    public float ratioW;
    public float ratioH;
    public float deviceDensity;
    public float unusedScale;
    public int minLayoutHeight;
    private float customScale;
    private final int zeroValue;
    private final int oneValue;
    private int positionMode;
    private float positionScale;
    private float areaScale;
    int iconWidth;
    int iconHeight;
    int itemMarginX;
    int itemWidth;
    int itemHeight;
    String itemIconPrefix;
    boolean aboutItemEnabled;
    public final int itemHotspotStart;
    public final int itemHotspotEnd;
    public final int popupHotspot;
    public final int optionButtonId;
    public final int saveButtonId;
    public final int extraButtonId;
    public final int leftButtonId;
    public final int rightButtonId;
    public final int backButtonId;
    public final int closeButtonId;
    public final int popupStartId;
    public final int popupEndId;
    public final String popupLabelA;
    public final String popupLabelB;
    public final int maxPopupA;
    public final int maxPopupB;
    private final int statusBarDp120;
    private final int statusBarDp160;
    private final int statusBarDp240;
    private final int statusBarDp320;
    private final int statusBarDp480;
    private final int fontSizeDp120;
    private final int fontSizeDp160;
    private final int fontSizeDp240;
    private final int fontSizeDp320;
    private final int fontSizeDp480;
    String locale;
    int statusBarHeight;
    int fontSize;
    private final int itemIconBaseId;
    int lastSelected;
    int inputLength;
    String sceneArgs[];
    boolean soundEnabled;
    boolean needsRedraw;
    public Bitmap cachedBitmap;
    boolean popupOpen;
    boolean exitRequested;
    public HashMap flags;
    /**
     * Script-defined tap areas by id string, each [x, width, y, height, label, row] in screen
     * pixels.
     */
    public HashMap hotspotAreas;
    /**
     * Button and item hit regions in the same format, kept separately so resetScene clears
     * hotspotAreas without touching buttons.
     */
    public HashMap buttonRegions;
    public HashMap imagePrefixes;
    /**
     * Normal-layer series: draw key to [prefix, 0-based image number].
     */
    public HashMap imageSeries;
    /**
     * Button-layer series in the same format; images from it are added to buttonLayer.
     */
    public HashMap imageSeriesAlt;
    public HashMap unusedMap;
    public HashMap imageFileNames;
    /**
     * Exact file names by draw key; drawing checks this map before either series map.
     */
    public HashMap fixedImageNames;
    int displayMode;
    Paint paint;
    final Handler handler;
    public HashMap itemIcons;
    /**
     * Item numbers whose flag is 10 or more, in the order they reached it.
     */
    public ArrayList activeItems;
    public TreeSet imageLayer;
    public TreeSet buttonLayer;
    public TreeSet itemIconLayer;
    public ArrayList messages;
    public ArrayList flagMessages;
    public ArrayList registMessages;
    public ArrayList flagMessagesWide;
    public ArrayList registMessagesWide;
    public ArrayList pendingTexts;
    public ArrayList unusedList;
    public ArrayList hotspotStrings;
    public InputFieldManager inputManager;
    boolean hotspotsDisabled;
    boolean optionViewShown;
    FrameLayout rootLayout;
    private int adOffsetY;
    AdRequest adRequest;
    int adHeight;
    String adUnitId;
    private String interstitialUnitId;
    private boolean interstitialEnabled;
    private String currentLabel;
    int returnRow;
    boolean returnPending;
    boolean itemIconsShown;
    boolean gameOverFlag;
    boolean overlayShown;
    FrameLayout overlayFrame;
    HowToPlayView overlayView;
    TextRenderer textInput;
    boolean adsEnabled;
    private String adlantisKey;
    private String deviceLocale;
    private boolean adlantisEnabled;
    private boolean gcmEnabled;
    private boolean transitionDone;
    private boolean partyTrackEnabled;
    private int partyTrackAppId;
    private String partyTrackKey;
    private String nendApiKey;
    private int nendSpotId;
    private boolean nendEnabled;
    int adTopMargin;
    Activity activity;
    boolean backgroundShown;
    FrameLayout overlayContainer;
    private int volumePercent;
    /**
     * labelReturnRows[n] is the row of the "z<n>" line recorded by scanLabel; the 'z' label jumps
     * there, and labelRows keeps a snapshot while a 'g' section runs.
     */
    int labelReturnRows[];
}
