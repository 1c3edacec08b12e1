/*
 * Builds a paged how-to-play screen from a background, one of five page images, a close button,
 * and a row of previous and next buttons around a page number. Each bitmap is scaled from a
 * drawable by widthScale/baseScale and heightScale/baseScale, and most are kept in the shared
 * BitmapCache under fixed keys so later instances skip decoding. NextPageListener and
 * PreviousPageListener call setPage with currentPage plus or minus one, which swaps the page image
 * and updates button visibility and the number. CloseListener calls the callback given to
 * setCloseCallback. Which page drawables are used depends on the language passed in.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class HowToPlayView extends FrameLayout {

	
	/**
	 * Set through setCloseCallback; CloseListener checks it for null before calling onClose.
	 */
	CloseCallback callback = null;

	private ImageView backgroundImage = null;
	private ImageView pageImage = null;
	private android.c.ImageButton nextButton = null;
	private android.c.ImageButton prevButton = null;
	private android.c.ImageButton closeButton = null;
	private TextView pageNumberText = null;
	private LinearLayout buttonRow = null;

	/**
	 * Zero-based page index from 0 to 4, read by the page listeners to work out the target page.
	 */
	int currentPage = 0;
	/**
	 * Set once in the constructor; a bitmap's width is multiplied by widthScale/baseScale and its
	 * height by heightScale/baseScale.
	 */
	private float widthScale = 0.0F, heightScale = 0.0F, baseScale = 0.0F;
	private String packageName = "";
	private String language = "";

	public HowToPlayView(Context context, float widthScale,
			float heightScale, float baseScale, FrameLayout.LayoutParams layoutParams, String language) {
		
		super(context);
		this.setLayoutParams(layoutParams);		
		this.language = language;
		currentPage = 0;
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		this.baseScale = baseScale;
		this.packageName = context.getPackageName();
		Bitmap backBitmap,nextBitmapFocused,nextBitmapNormal,prevBitmapFocused,prevBitmapNormal,pageBitmap,closeBitmapNormal;
		Bitmap sourceBitmap;
		
		// Example: a heightScale of 1.5 and a baseScale of 1 give an indicator size of 60 and a
		// page offset of 18.
		int indicatorSize = Math.round(40.0F * heightScale / baseScale);
		int pageOffset = Math.round(12.0F * heightScale / baseScale);
		Log.e("", "infoMargin : " + pageOffset);
		
		int imageWidth, imageHeight;
		// Shared bitmaps are looked up in BitmapCache by a fixed key and only decoded, scaled and
		// stored on a miss; the decoded source is recycled once the scaled bitmap exists.
		backBitmap = android.utility.BitmapCache.get("howtoplay_backBitmap");
		if(backBitmap == null){
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_bg, null);
			imageWidth = Math.round(sourceBitmap.getWidth() * widthScale/ baseScale);
			imageHeight = Math.round(sourceBitmap.getHeight() * heightScale/ baseScale);
			backBitmap = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
			android.utility.BitmapCache.put("howtoplay_backBitmap",backBitmap);
			sourceBitmap.recycle();
		} else {
			imageWidth = backBitmap.getWidth();
			imageHeight = backBitmap.getHeight();
		};
		// Saved now because imageWidth and imageHeight are reused for every bitmap that follows.
		int backHeight = imageHeight;
		
		
		pageBitmap = loadPageBitmap(currentPage);	
		closeBitmapNormal = android.utility.BitmapCache.get("option_closeButtonDefaultBitmap");
		if(closeBitmapNormal == null){
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_back1, null);
			imageWidth = Math.round(sourceBitmap.getWidth() * widthScale/ baseScale);
			imageHeight = Math.round(sourceBitmap.getHeight() * heightScale/ baseScale);
			closeBitmapNormal = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
			android.utility.BitmapCache.put("option_closeButtonDefaultBitmap",closeBitmapNormal);
			sourceBitmap.recycle();
		} else {
			imageWidth = closeBitmapNormal.getWidth();
			imageHeight = closeBitmapNormal.getHeight();
		};			
		
		// Places the close button 16 px from the left and 16 px above the bottom of the
		// background: with a background 800 high and a close image 60 high, the top margin is 800
		// - (16 + 60) = 724.
		float closeButtonOffsetX = 16, closeButtonOffsetY = 16;
		closeButtonOffsetY += imageHeight;
		closeButtonOffsetY = backHeight - closeButtonOffsetY;		
		
		nextBitmapFocused = android.utility.BitmapCache.get("howtoplay_nextButtonPressedBitmap");
		if(nextBitmapFocused == null){
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_b_r2, null);
			imageWidth = Math.round(sourceBitmap.getWidth() * widthScale/ baseScale);
			imageHeight = Math.round(sourceBitmap.getHeight() * heightScale/ baseScale);
			nextBitmapFocused = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
			android.utility.BitmapCache.put("howtoplay_nextButtonPressedBitmap",nextBitmapFocused);
			sourceBitmap.recycle();
		} else {			
		imageWidth = nextBitmapFocused.getWidth();
		imageHeight = nextBitmapFocused.getHeight();
		};
		
		// The normal image reuses the pressed image's scaled size so both states of the next
		// button match; on a cache hit that size comes from the cached pressed bitmap.
		nextBitmapNormal = android.utility.BitmapCache.get("howtoplay_nextButtonDefaultBitmap");
		if(nextBitmapNormal == null){
			sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_b_r1, null);
			nextBitmapNormal = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
			android.utility.BitmapCache.put("howtoplay_nextButtonDefaultBitmap",nextBitmapNormal);
			sourceBitmap.recycle();
		};		
		
		// The previous-button bitmaps are not cached and are decoded on every construction; here
		// too the normal image takes the pressed image's size.
		sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_b_l2, null);
		imageWidth = Math.round(sourceBitmap.getWidth() * widthScale/ baseScale);
		imageHeight = Math.round(sourceBitmap.getHeight() * heightScale/ baseScale);
		prevBitmapFocused = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
		sourceBitmap.recycle();

		sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sousa_b_l1, null);
		prevBitmapNormal = Bitmap.createScaledBitmap(sourceBitmap,imageWidth, imageHeight, true);
		sourceBitmap.recycle();

		this.backgroundImage = new ImageView(context);
		this.backgroundImage.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.backgroundImage.setImageBitmap(backBitmap);

		this.addView(this.backgroundImage);


		this.pageImage = new ImageView(context);
		// The third argument is the gravity value 1, Gravity.CENTER_HORIZONTAL, so the page is
		// centred horizontally and pushed down by pageOffset.
		FrameLayout.LayoutParams pageImageParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		pageImageParams.setMargins(0, pageOffset, 0, 0);

		this.pageImage.setLayoutParams(pageImageParams);
		this.pageImage.setImageBitmap(pageBitmap);

		this.addView(this.pageImage);
		

		this.closeButton = new android.c.ImageButton(context);
		this.closeButton.setImage(closeBitmapNormal);
		this.closeButton.setClickListener(new CloseListener(this));
		FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeButtonParams.gravity=Gravity.LEFT|Gravity.TOP;
		closeButtonParams.setMargins((int)closeButtonOffsetX, (int)closeButtonOffsetY, 0, 0);
		this.closeButton.setLayoutParams(closeButtonParams);
		
		this.addView(this.closeButton);
		
		FrameLayout.LayoutParams buttonRowParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonRowParams.gravity=Gravity.CENTER|Gravity.TOP;			
		// Puts the top of the button row at the vertical middle of the close button, e.g. 724 +
		// 60/2 = 754.
		buttonRowParams.setMargins(0, (int)(closeButtonOffsetY+closeBitmapNormal.getHeight()/2), 0, 0);		
		
		
		
		this.buttonRow = new LinearLayout(context);
		this.buttonRow.setLayoutParams(buttonRowParams);
		this.buttonRow.setGravity(Gravity.CENTER);
		this.buttonRow.setOrientation(LinearLayout.HORIZONTAL);

		this.addView(this.buttonRow);

		this.prevButton = new android.c.ImageButton(context);
		this.prevButton.setImage(prevBitmapNormal);
		this.prevButton.setPressedImage(prevBitmapFocused);
		this.prevButton.setClickListener(new PreviousPageListener(this));
		this.prevButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.buttonRow.addView(this.prevButton);
		// Hidden at first because the view opens on page 0; setPage shows it again on later pages.
		this.prevButton.setVisibility(View.INVISIBLE);


		// The row holds, from left to right: the previous button, an indicator, the page number,
		// an indicator, and the next button.
		addIndicator(context, indicatorSize);

		this.pageNumberText = new TextView(context);
		this.pageNumberText.setTextColor(Color.WHITE);
		// Text size is the button height minus 8, capped at 24: a 30 px button gives 22 and a 50
		// px one gives 24. setTextSize with a float uses sp units.
		float textSize = prevBitmapNormal.getHeight() - 8;
		if(textSize > 24.0F)
			textSize = 24.0F;
		this.pageNumberText.setTextSize(textSize);
		this.pageNumberText.setIncludeFontPadding(false);
		// Shown one-based, so page 0 reads "1".
		this.pageNumberText.setText(String.valueOf(this.currentPage + 1));
		this.pageNumberText.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.buttonRow.addView(this.pageNumberText);
		
		addIndicator(context, indicatorSize);
		
		this.nextButton = new android.c.ImageButton(context);
		this.nextButton.setImage(nextBitmapNormal);
		this.nextButton.setPressedImage(nextBitmapFocused);
		this.nextButton.setClickListener(new NextPageListener(this));
		this.nextButton.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.buttonRow.addView(this.nextButton);
	}

	private void addIndicator(Context context, int maxSize) {

		android.c.Indicator indicator = new android.c.Indicator(context);
		indicator.setLayoutParams(new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Each indicator is made maxSize wide and 1 high before applySize is called.
		indicator.width = maxSize;
		indicator.height = 1;
		indicator.applySize();

		this.buttonRow.addView(indicator);
	}

	boolean setPage(int newPage) {
		// Valid pages are 0 to 4; any other value returns false and leaves the page, the image and
		// the buttons unchanged.
		if (newPage < 0 || newPage >= 5)
			return false;
		this.currentPage = newPage;
		Bitmap newBitmap = loadPageBitmap(this.currentPage);
		this.pageImage.setImageBitmap(newBitmap);
	 	// Previous is hidden on the first page and next on the last, matching the range that the
	 	// check above allows.
	 	if(this.currentPage==0){		
	 		this.prevButton.setVisibility(View.INVISIBLE);   		
	 	} else {		
	 		this.prevButton.setVisibility(View.VISIBLE);   
	 	}
	 	if(this.currentPage==4){
	 		this.nextButton.setVisibility(View.INVISIBLE);   
	 	} else {
	 		this.nextButton.setVisibility(View.VISIBLE);   
	 	}
		if (this.pageNumberText != null) {
			this.pageNumberText.setText(String.valueOf(this.currentPage + 1));
		}

		return true;
	}

	private Bitmap loadPageBitmap(int page) {
		String pageName = "";
		String pagefilename = "";
		Bitmap pageBitmap = null;

		// The resource name is "sousa_" plus the one-based page number, with "_" and the language
		// appended unless the language is "ja": page 2 with "en" gives "sousa_3_en".
		if (this.language.equalsIgnoreCase("ja")) {
			pageName = "sousa_";
			pageName += String.valueOf(page + 1);
		} else {
			pageName = "sousa_";
			pageName += String.valueOf(page + 1);
			pageName +="_" + this.language;
		}
		// The cache key puts a fixed prefix before the resource name, so each page and language is
		// cached separately.
		pagefilename = "howtoplay_infoPageBitmap"+pageName;
		pageBitmap = android.utility.BitmapCache.get(pagefilename);
		if(pageBitmap == null){
			// Resolved by name at run time because the name depends on the language; the scaled
			// result is cached under pagefilename.
			int resource = getResources().getIdentifier(
					pageName, "drawable", this.packageName);
			Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), resource, null);

			int pageWidth = Math.round(sourceBitmap.getWidth() * this.widthScale / this.baseScale);
			int pageHeight = Math.round(sourceBitmap.getHeight()
					* this.heightScale / this.baseScale);
			pageBitmap = Bitmap.createScaledBitmap(sourceBitmap, pageWidth,
					pageHeight, true);
			android.utility.BitmapCache.put(pagefilename,pageBitmap);
			sourceBitmap.recycle();
		}else{
			int pageWidth = pageBitmap.getWidth();
			
		}

		return pageBitmap;
	}

	public final void setCloseCallback(CloseCallback callback){
		this.callback = callback;		
	}
	
    /**
     * Consumes every touch that reaches this frame, so it does not pass to the views underneath.
     */
    @Override
    public final boolean onTouchEvent( MotionEvent event )
    {
		return true;
    }
}
