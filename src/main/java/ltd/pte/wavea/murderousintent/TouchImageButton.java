/*
 * Image button built from stacked ImageViews: a normal image, a pressed image shown by
 * ButtonTouchListener during a touch, and an optional overlay shown while disabled. Construction
 * writes the normal bitmap's height into the owning MenuView's buttonHeight, so the last button
 * built sets that value. updateState switches between the enabled and disabled looks. initOverlay
 * must run first for the disabled look to show anything.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class TouchImageButton extends FrameLayout {

	ImageView pressedImage;
	final MenuView owner;
	/**
	 * Read by ButtonTouchListener; while it is false, the pressed image is not toggled.
	 */
	boolean enabled;

	private ImageView normalImage, overlayImage;
	private float marginRatio = 0.02F;

	public TouchImageButton(MenuView menuview, Context context,
			int normalId, int pressedId) {
		
		super(context);
		this.owner = menuview;
		
		BitmapDrawable bmpDrawable = (BitmapDrawable)context.getResources().getDrawable(normalId);
		
		menuview.buttonHeight = bmpDrawable.getBitmap().getHeight();
		
		// Lays the button out at 75% of the bitmap's size, with top and bottom margins of 2% of
		// its height, rounded: a 400x200 bitmap gives 300x150 with margins of (int)(4 + 0.5) = 4.
		LinearLayout.LayoutParams onPressedParams = new LinearLayout.LayoutParams((int)(bmpDrawable.getBitmap().getWidth()*0.75F),(int)(bmpDrawable.getBitmap().getHeight()*0.75F));        		
		int margin = (int)(menuview.buttonHeight * (marginRatio) + 0.5f);
		onPressedParams.setMargins(0, margin, 0, margin);
		this.setLayoutParams(onPressedParams);		
		
		normalImage = new ImageView(context);
		normalImage.setImageDrawable(bmpDrawable);
		
		addView(normalImage, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));		

		pressedImage = new ImageView(context);
		pressedImage.setImageResource(pressedId);
		pressedImage.setVisibility(View.INVISIBLE);
		
		addView(pressedImage, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		this.setOnTouchListener(new ButtonTouchListener(this));

		enabled = true;
	}
	
	public final void initOverlay(Context context) {
		this.overlayImage = new ImageView(context);
		// Added last, so it draws above the other two images.
		this.overlayImage.setImageResource(R.drawable.b2_3);
		this.overlayImage.setVisibility(View.INVISIBLE);
		
		this.addView(this.overlayImage,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	public final void updateState(boolean enableFlag) {

		enabled = enableFlag;

		// disabled
		if (!enabled){
			normalImage.setVisibility(View.INVISIBLE);
			pressedImage.setVisibility(View.INVISIBLE);
			if (overlayImage != null) {
				overlayImage.setVisibility(View.VISIBLE);
			}
		} else {
			// Enabling leaves pressedImage as it is; the next touch release or cancel hides it.
			normalImage.setVisibility(View.VISIBLE);
			if (overlayImage != null) {
				overlayImage.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
}
