package com.gardevel.safekidschat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle with a border ring around it.
 */
public class CircularImageView extends ImageView {

	private static final float SHADOW_RADIUS = 4.0f;

	private int borderWidth;
	private int borderColor = Color.WHITE;
	private boolean hasBorder = true;
	private boolean hasShadow;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// the shader is rebuilt when the drawable or the size changes
	private Drawable shaderDrawable;
	private int shaderSize;
	private int shaderBitmapWidth;
	private int shaderBitmapHeight;

	public CircularImageView(Context context) {
		this(context, null);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderWidth = Math.round(2 * context.getResources().getDisplayMetrics().density);
		boolean shadow = false;
		if (attrs != null) {
			try {
				TypedArray a = context.obtainStyledAttributes(attrs,
						R.styleable.CircularImageView, defStyle, 0);
				hasBorder = a.getBoolean(R.styleable.CircularImageView_border, true);
				borderWidth = a.getDimensionPixelOffset(
						R.styleable.CircularImageView_border_width, borderWidth);
				borderColor = a.getColor(R.styleable.CircularImageView_border_color,
						borderColor);
				shadow = a.getBoolean(R.styleable.CircularImageView_shadow, false);
				a.recycle();
			} catch (RuntimeException e) {
				// attributes not in the resources: keep the defaults
			}
		}
		borderPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(borderColor);
		if (shadow) {
			addShadow();
		}
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		invalidate();
	}

	// a soft shadow below the border ring
	public void addShadow() {
		hasShadow = true;
		// shadow layers need software drawing on older devices
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		borderPaint.setShadowLayer(SHADOW_RADIUS, 0.0f, 2.0f, Color.BLACK);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outer = size / 2f - (hasShadow ? SHADOW_RADIUS + 2.0f : 0f);
		float ring = hasBorder ? Math.min(borderWidth, outer) : 0f;
		float inner = outer - ring;
		if (outer <= 0) {
			return;
		}

		if (ring > 0 || hasShadow) {
			canvas.drawCircle(cx, cy, outer, borderPaint);
		}

		Drawable drawable = getDrawable();
		if (drawable == null || inner <= 0) {
			return;
		}
		if (drawable != shaderDrawable || size != shaderSize || paint.getShader() == null) {
			Bitmap bitmap = toBitmap(drawable, size);
			if (bitmap == null) {
				return;
			}
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			shaderDrawable = drawable;
			shaderSize = size;
			shaderBitmapWidth = bitmap.getWidth();
			shaderBitmapHeight = bitmap.getHeight();
		}
		// centre-crop the picture into the inner circle
		float scale = Math.max(2 * inner / shaderBitmapWidth, 2 * inner / shaderBitmapHeight);
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - shaderBitmapWidth * scale / 2f,
				cy - shaderBitmapHeight * scale / 2f);
		paint.getShader().setLocalMatrix(matrix);
		canvas.drawCircle(cx, cy, inner, paint);
	}

	// the drawable's picture; other drawables are drawn into a bitmap of their own size (or the
	// view's when they have none)
	private static Bitmap toBitmap(Drawable drawable, int size) {
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				return bitmap;
			}
			return null;
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : size;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : size;
		try {
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			Rect bounds = new Rect(drawable.getBounds());
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
			drawable.setBounds(bounds);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
