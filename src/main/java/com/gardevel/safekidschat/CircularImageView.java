/*
 * Draws its image clipped to a circle centred in the view, then strokes a ring on that circle's
 * edge. Callers set the border width, the colour and an optional drop shadow, and each setter
 * invalidates the view so the next onDraw uses the new values. The radius leaves room for half the
 * stroke and for the shadow, so neither is cut off at the view's edge.
 */
package com.gardevel.safekidschat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle with a border ring around it.
 */
public class CircularImageView extends ImageView {

	/**
	 * Shadow blur radius in pixels. It is also subtracted from the circle's radius when the shadow
	 * is on.
	 */
	private static final float SHADOW_RADIUS = 4.0f;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw, so no path is allocated per frame.
	 */
	private final Path circle = new Path();
	private int borderWidth = 2;
	private boolean hasShadow;

	public CircularImageView(Context context) {
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		borderPaint.setColor(borderColor);
		invalidate();
	}

	// a soft shadow below the border ring
	public void addShadow() {
		hasShadow = true;
		// shadow layers need software drawing
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		borderPaint.setShadowLayer(SHADOW_RADIUS, 0.0f, 2.0f, Color.BLACK);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: a 100×80 view with border 2 and a shadow gives min(50, 40) − 1 − 4 = 35.
		float radius = Math.min(cx, cy) - borderWidth / 2f - (hasShadow ? SHADOW_RADIUS : 0f);
		// A view too small to hold the border and the shadow draws nothing at all, not even the
		// image.
		if (radius <= 0) {
			return;
		}
		// the picture inside the circle, then the ring on its edge
		circle.reset();
		circle.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore limit the clip to the image, so the ring drawn after restore can extend
		// half its width outside the circle.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		// The stroke width is set on every draw so the latest setBorderWidth value is used.
		borderPaint.setStrokeWidth(borderWidth);
		canvas.drawCircle(cx, cy, radius, borderPaint);
	}
}
