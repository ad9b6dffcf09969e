/*
 * Clips normal ImageView drawing to a path rebuilt on every draw from the current size. The path
 * is a circle of diameter min(width, height) centred in the view, or a rounded rectangle covering
 * the view.
 */
package com.renlavex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle (type 0, the default) or to a rectangle with rounded corners (type 1).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type = TYPE_CIRCLE;
	private final float radius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The corner radius is 8dp in pixels, for example 16px at density 2.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		if (type == TYPE_ROUND) {
			rect.set(0, 0, w, h);
			path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		} else {
			// A 200x100 view gets a circle centred at (100, 50) with radius 50, so the parts of
			// the image to its left and right are cut off.
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
