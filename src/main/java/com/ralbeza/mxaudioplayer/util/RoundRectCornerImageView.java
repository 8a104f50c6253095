/*
 * Clips the image to a rounded rectangle, with a corner radius of 8 dp converted to pixels.
 */
package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (album art in rows).
 */
public class RoundRectCornerImageView extends ImageView {

	private final float radius;
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public RoundRectCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At a density of 2 this gives 16 pixels.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// The clip comes before super.onDraw, so the image is drawn inside the rounded path. The
		// path is rebuilt on every draw, so it follows size changes.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
