package com.garmerio.ukipmedia;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

public class ViewUtils {
	/**
	 * Generate a rounded corner drawable with a shadow.
	 *
	 * @param view
	 * 	The view for the context.
	 * @param fillColorRes
	 * 	the color used to fill the shape.
	 * @param radiusRes
	 * 	the dimension resource for the radius of the corners.
	 * @param shadowColorRes
	 * 	the color of the shadow below the shape.
	 * @param paddingRes
	 * 	the dimension resource for the padding around the shape.
	 * @param gravity
	 * 	where the shadow is placed (Gravity.CENTER, Gravity.TOP or below otherwise).
	 * @return the drawable.
	 */
	public static Drawable generateBackgroundWithShadow(View view, @ColorRes int fillColorRes, @DimenRes int radiusRes,
	                                                    @ColorRes int shadowColorRes, @DimenRes int paddingRes, int gravity) {

		// Resolves dimension resources to pixels. The padding is truncated to an int.
		return generateBackgroundWithShadow(view, fillColorRes, view.getContext().getResources().getDimension(radiusRes),
				shadowColorRes, (int) view.getContext().getResources().getDimension(paddingRes), gravity);
	}

	/**
	 * Generate a rounded corner drawable with a shadow.
	 *
	 * @param view
	 * 	The view for context.
	 * @param fillColorRes
	 * 	the color used to fill the shape.
	 * @param radius
	 * 	the radius in pixels of the corners.
	 * @param shadowColorRes
	 * 	the color of the shadow below the shape.
	 * @param padding
	 * 	the padding in pixels around the shape.
	 * @param gravity
	 * 	where the shadow is placed (Gravity.CENTER, Gravity.TOP or below otherwise).
	 * @return the drawable.
	 */
	public static Drawable generateBackgroundWithShadow(View view, @ColorRes int fillColorRes, float radius,
	                                                    @ColorRes int shadowColorRes, int padding, int gravity) {
		// Eight values: an x and a y radius for each of the four corners.
		float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

		int fillColor = ContextCompat.getColor(view.getContext(), fillColorRes);
		int shadowColor = ContextCompat.getColor(view.getContext(), shadowColorRes);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setShadowLayer(radius, 0.0f, 0.0f, 0);

		// Create a rect with the correct padding based on the gravity
		Rect padd = new Rect();
		padd.left = padding;
		padd.right = padding;

		int verticalOffset = 0;
		// TOP doubles the top padding and moves the shadow up; any gravity other than TOP or
		// CENTER doubles the bottom padding and moves it down. With padding 9 and TOP: top 18,
		// bottom 9, offset -3.
		switch (gravity) {
			case Gravity.CENTER:
				padd.top = padding;
				padd.bottom = padding;
				break;
			case Gravity.TOP:
				padd.top = padding * 2;
				padd.bottom = padding;

				// Raise the shadow
				verticalOffset = -padding / 3;
				break;

			default:
				padd.top = padding;
				padd.bottom = padding * 2;

				// Lower the shadow
				verticalOffset = padding / 3;
				break;
		}

		// Make the shadow
		ShapeDrawable shadowDrawable = new ShapeDrawable();

		shadowDrawable.setPadding(padd);
		shadowDrawable.getPaint().setColor(fillColor);
		shadowDrawable.getPaint().setShadowLayer(radius / 3, 0, verticalOffset, shadowColor);
		// setShadowLayer is drawn on shapes only in a software layer. This changes the layer type
		// of the whole view.
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, shadowDrawable.getPaint());

		// Make the shape
		shadowDrawable.setShape(new RoundRectShape(outerR, null, null));

		// Make the layer and adjust to intrinsic size.
		LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shadowDrawable});

		// The insets are the padding on the left and right and twice the padding on the top and
		// bottom, whatever the gravity.
		layerDrawable.setLayerInset(0, padding, padding * 2, padding, padding * 2);

		return layerDrawable;
	}

	public static Drawable issueShadow(View view) {
		// Padding 0 gives no insets and no shadow offset; only the 2px blur remains.
		return generateBackgroundWithShadow(view, R.color.pspdf__color_white, 2f, R.color.pspdf__dark_background_color, 0, Gravity.CENTER);
	}
}
