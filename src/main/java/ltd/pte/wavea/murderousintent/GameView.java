/*
 * Draws each game frame onto the canvas that RenderThread locks and passes to onDraw, and starts
 * and stops that thread as the surface comes and goes. A frame is built bottom-up: black fill,
 * optional background, image layers, message text, buttons, item icons, count shading, the R3 slot
 * outline, hotspot rectangles and finally the typewriter script text. The image stack is
 * recomposed into an offscreen bitmap only when the redraw rule holds; otherwise it is taken from
 * intent.cachedBitmap. State is shared through MurderousIntent fields, and each shared collection
 * is copied before it is iterated.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

final class GameView extends SurfaceView implements SurfaceHolder.Callback {

    private int scratch = 0;
    /**
     * Counts frames drawn while script text is present; its parity sets the reveal pace and the
     * tick sound, and it restarts at 0 whenever there is no text.
     */
    private int frameCount = 0;
    final MurderousIntent intent;

    /**
     * The surface is made translucent and this view registers for its callbacks; the render thread
     * is created here but only started in surfaceCreated.
     */
    public GameView(MurderousIntent murderousIntent, Context context) {
        super(context);
        intent = murderousIntent;
        MurderousIntent.debugLog();
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
        intent.renderThread = new RenderThread(murderousIntent, getHolder(), this);
    }

    /**
     * Used instead of drawOverlayTexts while a popup is open. Only the wide flag and regist lists
     * are drawn, each message in its own opaque colour at the shared font size, with getX and getY
     * as start and baseline. Copying each list first makes the loops run over a snapshot.
     */
    private Canvas drawTextLists(Canvas canvas) {
        ArrayList wideFlagMessages = new ArrayList(intent.flagMessagesWide);
        ArrayList wideRegistMessages = new ArrayList(intent.registMessagesWide);
        for (Iterator iterator = wideFlagMessages.iterator(); iterator.hasNext();)
        {
            MessageItem message = (MessageItem) iterator.next();
            int red = message.getRed();
            int green = message.getGreen();
            int blue = message.getBlue();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize(intent.fontSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(message.getText(), message.getX(), message.getY(), paint);
        }

        for (Iterator registIterator = wideRegistMessages.iterator(); registIterator.hasNext();)
        {
            MessageItem registMessage = (MessageItem) registIterator.next();
            int red = registMessage.getRed();
            int green = registMessage.getGreen();
            int blue = registMessage.getBlue();
            Paint registPaint = new Paint();
            registPaint.setARGB(255, red, green, blue);
            registPaint.setTextSize(intent.fontSize);
            registPaint.setTypeface(Typeface.DEFAULT);
            registPaint.setAntiAlias(true);
            canvas.drawText(registMessage.getText(), registMessage.getX(), registMessage.getY(), registPaint);
        }

        return canvas;
    }

    /**
     * Reveals intent.textInput one character every two frames, wraps it to the screen width and
     * draws it line by line below the design area, playing a tick sound while characters remain.
     * Any exception is logged so the rest of the frame is kept.
     */
    private void drawScriptText(Canvas canvas) {
        int j = 0;
        try {
            String text = intent.textInput.getText();
            if (text != null) {
                // reveal one more character every second frame
                if (frameCount % 2 == 0) {
                    intent.inputLength++;
                }
                frameCount++;
                int wordLength = text.length();
                // inputLength is capped at the text length, so once the text is fully shown it
                // stays equal to it and isIncomplete turns false.
                intent.inputLength = ((intent.inputLength < wordLength) ? intent.inputLength : wordLength);
                boolean isIncomplete = intent.inputLength < wordLength;
                text = text.substring(0, intent.inputLength);
                // The left margin is five design units scaled by ratioW; the same margin on the
                // right sets the wrap width below.
                int x = (int) (intent.designWidth / intent.designUnit * 5
                        * intent.ratioW);
                // The first baseline is the status bar height plus 120 scaled design pixels plus
                // the scaled design height.
                int y = Math.round(intent.statusBarHeight
                        + Math.round(120F * intent.ratioH)
                        + Math.round(intent.designHeight * intent.ratioH));
                Paint paint = new Paint();
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(intent.fontSize);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
                int width = canvas.getWidth() - x * 2;
                int charCount = Integer.MAX_VALUE;
                // Each pass draws one line from position j: up to the next newline if there is
                // one, otherwise as many characters as breakText fits in width. The loop ends when
                // breakText returns 0, when nothing is left or not one character fits. Example:
                // for revealed text a, b, newline, c, pass one draws ab and moves j to 3 past the
                // newline, pass two draws c and moves j to 4, and pass three gets 0 and stops.
                while (charCount != 0) {
                    String rest = text.substring(j);
                    int newline = rest.indexOf("\n");
                    if (newline != -1) {
                        String subtext1 = rest.substring(0, newline);
                        canvas.drawText(subtext1, x, y, paint);
                        y += intent.fontSize;
                        j = j + subtext1.length() + 1;
                        continue;
                    }
                    charCount = paint.breakText(rest, true, width, null);
                    if (charCount != 0) {
                        canvas.drawText(text.substring(j, j + charCount), x, y, paint);
                        y += intent.fontSize;
                        j += charCount;
                    }
                }

                // frameCount was already incremented, so the sound plays on alternate frames. It
                // plays only while part of the text is hidden, sound is enabled, the service is
                // not muted and a player exists.
                if (wordLength != intent.inputLength && frameCount % 2 == 0
                        && isIncomplete && intent.soundEnabled
                        && !SoundService.isMuted() && MurderousIntent.soundPlayer != null)
                    MurderousIntent.soundPlayer.play();
            } else {
                // Without text only frameCount restarts; inputLength keeps its value.
                frameCount = 0;
            }
        } catch (Exception exception) {
            MurderousIntent.debugLog();
        }
    }

    /**
     * Draws all three lists, plain, flag and regist, in that order, so later lists paint over
     * earlier ones. It is used on screen when no popup is open, and inside the composite under a
     * layer-99 image.
     */
    private Canvas drawOverlayTexts(Canvas canvas) {
        ArrayList messageList = new ArrayList(intent.messages);
        ArrayList flagMessageList = new ArrayList(intent.flagMessages);
        ArrayList registMessageList = new ArrayList(intent.registMessages);
        for (Iterator iterator = messageList.iterator(); iterator.hasNext();)
        {
            MessageItem message = (MessageItem) iterator.next();
            int red = message.getRed();
            int green = message.getGreen();
            int blue = message.getBlue();
            Paint paint = new Paint();
            paint.setARGB(255, red, green, blue);
            paint.setTextSize(intent.fontSize);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            canvas.drawText(message.getText(), message.getX(), message.getY(), paint);
        }

        for (Iterator flagIterator = flagMessageList.iterator(); flagIterator.hasNext();)
        {
            MessageItem flagMessage = (MessageItem) flagIterator.next();
            int red = flagMessage.getRed();
            int green = flagMessage.getGreen();
            int blue = flagMessage.getBlue();
            Paint flagPaint = new Paint();
            flagPaint.setARGB(255, red, green, blue);
            flagPaint.setTextSize(intent.fontSize);
            flagPaint.setTypeface(Typeface.DEFAULT);
            flagPaint.setAntiAlias(true);
            canvas.drawText(flagMessage.getText(), flagMessage.getX(), flagMessage.getY(), flagPaint);
        }

        for (Iterator registIterator = registMessageList.iterator(); registIterator.hasNext();)
        {
            MessageItem registMessage = (MessageItem) registIterator.next();
            int red = registMessage.getRed();
            int green = registMessage.getGreen();
            int blue = registMessage.getBlue();
            Paint registPaint = new Paint();
            registPaint.setARGB(255, red, green, blue);
            registPaint.setTextSize(intent.fontSize);
            registPaint.setTypeface(Typeface.DEFAULT);
            registPaint.setAntiAlias(true);
            canvas.drawText(registMessage.getText(), registMessage.getX(), registMessage.getY(), registPaint);
        }

        return canvas;
    }

    /**
     * RenderThread calls this with its locked canvas on each drawing pass; the black fill erases
     * the previous frame before everything is painted back.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (intent.backgroundShown)
            MurderousIntent.drawBackground(intent, canvas);
        if (!MurderousIntent.statusBarMeasured) {
            String log = (new StringBuilder("statusBarHeight:")).append(intent.statusBarHeight).toString();
            MurderousIntent.debugLog();
            onWindowFocusChanged(true);
        }


        try {
            // Snapshots of the three layers as TreeSets ordered by DrawItem.compareTo, so lower
            // layers paint first and, within a layer, higher order values first.
            TreeSet images = new TreeSet(intent.imageLayer);
            TreeSet buttons = new TreeSet(intent.buttonLayer);
            TreeSet itemIconSet = new TreeSet(intent.itemIconLayer);
            // The scene and jump group of the current script row feed the redraw rule below.
            int scene = intent.findSceneForRow(intent.scriptRow);
            int jumpGroup = intent.findJumpGroup(intent.scriptRow);
            // Recomposes when input is awaited and a redraw was asked for, or, below, when scene
            // and jump group are both 0 or flag R22 is 1 and no input is awaited.
            boolean redraw = (intent.waitingInput) && (intent.needsRedraw);
            if ((scene == 0) && (jumpGroup == 0)  && (!intent.waitingInput)) {
                redraw = true;
            }
            // A missing R22 counts as 0; a non-numeric value throws and jumps to the catch below,
            // skipping the rest of this block.
            String flagValue = String.valueOf(intent.flags.get("R22")==null? "0":(String) intent.flags.get("R22"));
            if (Integer.parseInt(flagValue) == 1 && !intent.waitingInput)
                redraw = true;
            Bitmap composed = null;
            int count = 0;
            // An exit request skips one frame of image drawing, the cached copy included, and is
            // cleared so the next frame draws normally.
            boolean skipFrame = intent.exitRequested;
            if (skipFrame) {
                intent.exitRequested = false;
            }
            else if (redraw) {
                // Each image is drawn straight onto the screen and also onto a fresh full-size
                // bitmap that starts as a copy of the previous composite, so composed ends up
                // holding the whole stack. Images with order 6 to 9 are counted, and any such
                // image marks the popup as open.
                for (Iterator imageIterator = images.iterator(); imageIterator.hasNext();) {
                    DrawItem image = (DrawItem) imageIterator.next();
                    if ((image.getOrder() == 6) || (image.getOrder() == 7) || (image.getOrder() == 8) || (image.getOrder() == 9))
                        count++;
                    String fileName = image.getFileName();
                    Bitmap bitmap = image.getBitmap();
                    float x = image.getX();
                    float y = image.getY();
                    // A pending task is posted on the first image of a recompose and cleared while
                    // its lock is held.
                    if (intent.pendingTask != null)
                        synchronized (intent.pendingTask) {
                            intent.handler.post(intent.pendingTask);
                            intent.pendingTask = null;
                        }
                    String drawLog = "PB " + image.getOrder() + "," + image.getLayer() + ", file_name: " + fileName;
                    MurderousIntent.debugLog();
                    canvas.drawBitmap(bitmap, x, y, null);
                    // The composite is as wide as the scaled design width and as tall as the view;
                    // ARGB_8888 keeps its unpainted areas transparent.
                    Bitmap bmpToDraw = Bitmap.createBitmap(Math.round(intent.designWidth * intent.ratioW), intent.gameView.getHeight(), Bitmap.Config.ARGB_8888);
                    bitmap = image.getBitmap();
                    x = image.getX();
                    y = image.getY();
                    Canvas layerCanvas = new Canvas(bmpToDraw);
                    if  (composed != null) {
                        layerCanvas.drawBitmap(composed, new Matrix(), null);
                    }
                    // For a layer-99 image the message texts go into the composite just before
                    // that image, so the image paints over them.
                    if (image.getLayer() == 99)
                        layerCanvas = drawOverlayTexts(layerCanvas);
                    layerCanvas.drawBitmap(bitmap, x, y, null);
                    composed = bmpToDraw;
                }
                String endLog = "PB end count: " + images.size() + "---";
                MurderousIntent.debugLog();
                if (count > 0) {
                    intent.popupOpen = true;
                    String selectionValue = String.valueOf(intent.flags.get("R23") == null ? "0" : (String) intent.flags.get("R23"));
                    int selection = Integer.parseInt(selectionValue);
                    selectionValue = String.valueOf(intent.flags.get("R4") == null ? "-1" : (String)intent.flags.get("R4"));
                    flagValue = String.valueOf(intent.flags.get("I" + selectionValue) == null ? "-1" : (String)intent.flags.get("I" + selectionValue));
                    if (selection > 0) {
                        int itemNo = Integer.parseInt(selectionValue);
                        int value = Integer.parseInt(flagValue);
                        intent.loadItemIcon(itemNo, value);
                    }
                    Iterator entryIterator = intent.inputManager.getEntries().entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        int key = Integer.parseInt(((Map.Entry)entryIterator.next()).getKey().toString());
                        int viewId = intent.inputManager.getViewId(key);
                        int visibility = intent.inputManager.getVisibility(key);
                        intent.handler.post(new EditTextShowOnOneTask(this, viewId, visibility));
                    }
                } else{
                    // Without a popup, the fields are updated through EditTextShowOnZeroTask,
                    // which shows those whose visibility value is 0.
                    intent.popupOpen = false;
                    for (Iterator entryIterator = intent.inputManager.getEntries().entrySet().iterator(); entryIterator.hasNext();) {
                        int key = Integer.parseInt(((Map.Entry)entryIterator.next()).getKey().toString());
                        int viewId = intent.inputManager.getViewId(key);
                        int visibility = intent.inputManager.getVisibility(key);
                        intent.handler.post(new EditTextShowOnZeroTask(this, viewId, visibility));
                    }
                }
                // The composite is kept for frames that do not recompose, and the redraw request
                // is consumed.
                intent.cachedBitmap = composed;
                intent.needsRedraw = false;
            } else {
                // With no recompose, the last composite is drawn at the top-left corner.
                canvas.drawBitmap(intent.cachedBitmap, 0.0F, 0.0F, null);
            }
            // popupOpen keeps the value set by the last recompose, so on cached frames it still
            // picks the text lists.
            if (!intent.popupOpen)
                canvas = drawOverlayTexts(canvas);
            else
                canvas = drawTextLists(canvas);

            Iterator buttonIterator = buttons.iterator();
            while (buttonIterator.hasNext()) {
                DrawItem button = (DrawItem)buttonIterator.next();
                Bitmap buttonBitmap = button.getBitmap();
                float buttonX = button.getX();
                float buttonY = button.getY();
                int order = button.getOrder();
                // A button is skipped when its order equals the left, right or back button id and
                // that button's enabled flag is set. For example, a button whose order equals
                // leftButtonId is drawn only while leftEnabled is false; every other button is
                // drawn.
                if (((order != intent.leftButtonId) || (!intent.leftEnabled)) && ((order != intent.rightButtonId) || (!intent.rightEnabled)) && ((order != intent.backButtonId) || (!intent.backEnabled)))
                    canvas.drawBitmap(buttonBitmap, buttonX, buttonY, null);
            }
            // Item icons are drawn only when itemIconsShown is set.
            if (intent.itemIconsShown) {
                Iterator iconIterator = itemIconSet.iterator();
                while (iconIterator.hasNext()) {
                    DrawItem iconItem = (DrawItem)iconIterator.next();
                    Bitmap iconBitmap = iconItem.getBitmap();
                    float iconX = iconItem.getX();
                    float iconY = iconItem.getY();
                    canvas.drawBitmap(iconBitmap, iconX, iconY, null);
                }
            }
        } catch (Exception exception) {
            String errorLog = "ERROR: unable to draw graphic. " + exception.toString();
            MurderousIntent.debugLog();
        }


            // shade the icons of items whose count is 10 or more
            HashMap iconMap = new HashMap(intent.itemIcons);
            ArrayList activeItems = new ArrayList(intent.activeItems);
            Iterator itemIterator = activeItems.iterator();
            while (itemIterator.hasNext()) {
                Integer itemNo = (Integer) itemIterator.next();
                String itemCount = String.valueOf(intent.flags.get("I" + itemNo)==null? "0" :(String) intent.flags.get("I" + itemNo));
                if (Integer.parseInt(itemCount) >= 10) {
                    String iconName = (intent.itemIconPrefix) + itemNo + "_1";
                    ItemIcon icon;
                    if (iconMap.containsKey(itemNo))
                        icon = (ItemIcon)iconMap.get(itemNo);
                    else
                        icon = null;
                    if (icon != null) {
                        int left = icon.getX();
                        int right = left + intent.iconWidth;
                        int top = icon.getY();
                        int bottom = top + intent.iconHeight;
                        Paint shadePaint = new Paint();
                        shadePaint.setColor(Color.BLACK);
                        shadePaint.setAlpha(128);
                        canvas.drawRect(new Rect(left, top, right, bottom), shadePaint);
                    }
                }
            }
            // outline the slot selected by R3
            int i = Integer.parseInt(String.valueOf(intent.flags.get("R3")==null? "0" :(String) intent.flags.get("R3")));
            // Slot i from 1 to 8 is outlined in the first icon row (y 0 to itemHeight); higher
            // values use the second row, in column (i - 1) % 8 + 1, so 16 is its last slot.
            if (i > 0) {
                // Lines are red and itemMarginX thick. A first-row slot spans x from (i - 1) *
                // itemWidth to i * itemWidth: with itemWidth 40 and i 3 that is 80 to 120. The
                // span is drawn at the top and bottom and closed by two vertical lines.
                Paint linePaint = new Paint();
                linePaint.setStrokeWidth(intent.itemMarginX);
                linePaint.setColor(Color.RED);
                if (i <= 8) {
                    canvas.drawLine(i == 1 ? 0 : Math.round(intent.itemWidth * (i - 1)), 0.0F, Math
                                    .round(i * intent.itemWidth), 0.0F, linePaint
                    );
                    canvas.drawLine(i == 1 ? 0 : Math.round(intent.itemWidth * (i - 1)), intent.itemHeight, Math
                                    .round(i * intent.itemWidth), intent.itemHeight, linePaint
                    );
                    int k = i == 1 ? 0 : Math.round((i - 1) * intent.itemWidth);
                    canvas.drawLine(k, 0.0F, k, intent.itemHeight, linePaint);
                    k = Math.round(i * intent.itemWidth);
                    canvas.drawLine(k, 0.0F, k, intent.itemHeight, linePaint);
                } else {
                    // In the second row, i 11 gives k 3, so with itemWidth 40 the span is again 80
                    // to 120, but between y itemHeight and 2 * itemHeight.
                    int k = (i - 1) % 8 + 1;
                    canvas.drawLine(k == 1 ? 0 : Math.round(intent.itemWidth * (k - 1)), intent.itemHeight, Math
                                    .round(k * intent.itemWidth), intent.itemHeight, linePaint
                    );
                    canvas.drawLine(k == 1 ? 0 : Math.round(intent.itemWidth * (k - 1)), intent.itemHeight * 2, Math
                                    .round(k * intent.itemWidth), intent.itemHeight * 2, linePaint
                    );
                    int n = k == 1 ? 0 : Math.round((k - 1) * intent.itemWidth);
                    canvas.drawLine(n, intent.itemHeight, n, intent.itemHeight * 2, linePaint);
                    n = k == 1 ? intent.itemWidth : Math.round(k * intent.itemWidth);
                    canvas.drawLine(n, intent.itemHeight, n, intent.itemHeight * 2, linePaint);
                }
            }
            // Each hotspot string is split into eight numbers: left, top, right and height, then
            // alpha, red, green and blue. The fourth value is a height, so the bottom is top plus
            // it: values 10, 20, 110 and 30 give a rectangle from (10, 20) to (110, 50), filled
            // with the given alpha.
            ArrayList hotspots = new ArrayList(intent.hotspotStrings);
            Iterator hotspotIterator = hotspots.iterator();
            while (hotspotIterator.hasNext()) {
                String hotspot = (String)hotspotIterator.next();
                String[] parts = MurderousIntent.splitArgs(hotspot);
                int left = Integer.parseInt(parts[0]);
                int top = Integer.parseInt(parts[1]);
                int right = Integer.parseInt(parts[2]);
                int height = Integer.parseInt(parts[3]);
                int alpha = Integer.parseInt(parts[4]);
                int red = Integer.parseInt(parts[5]);
                int green = Integer.parseInt(parts[6]);
                int blue = Integer.parseInt(parts[7]);
                Paint hotspotPaint = new Paint();
                Rect hotspotRect = new Rect(left, top, right, top + height);
                hotspotPaint.setARGB(alpha, red, green, blue);
                canvas.drawRect(hotspotRect, hotspotPaint);
            }
        // Script text is drawn last, on top of everything else.
        drawScriptText(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MurderousIntent.debugLog();
    }

    /**
     * A Java thread can be started only once, so a render thread that has already ended is
     * replaced before running is set and the thread is started.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MurderousIntent.debugLog();
        if (intent.renderThread.getState() == Thread.State.TERMINATED) {
            intent.renderThread = new RenderThread(intent, getHolder(), this);
        }
        intent.renderThread.setRunning(true);
        intent.renderThread.start();
    }

    /**
     * Stops the loop, then retries join until it returns without interruption. Only after that is
     * the background bitmap recycled, so the render thread can no longer be drawing it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        int retry = 1;
        intent.renderThread.setRunning(false);
        while (true) {
            if (retry == 0) {
                if (intent.backgroundBitmap != null) {
                    intent.backgroundBitmap.recycle();
                    intent.backgroundBitmap = null;
                }
                return;
            }

            try {
                intent.renderThread.join();
                retry = 0;
                continue;

            } catch (InterruptedException interruptedException) {
            }

        }
    }
}
