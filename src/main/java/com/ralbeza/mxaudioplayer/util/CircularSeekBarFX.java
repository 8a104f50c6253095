package com.ralbeza.mxaudioplayer.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dial of the equalizer screen (volume and bass): a 270 degree arc open at the bottom, filled
 * from its left end up to the progress, with a thumb at that point. Progress runs from 0 to the
 * max (100 unless setMax is called); touching or dragging round the dial sets it.
 */
public class CircularSeekBarFX extends View {

	/** Told of each progress change that a touch makes and of the start and end of a drag. */
	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBarFX circularSeekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(CircularSeekBarFX seekBar);

		void onStartTrackingTouch(CircularSeekBarFX seekBar);
	}

	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;

	private int max = 100;
	private int progress;
	private OnCircularSeekBarChangeListener listener;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arc = new RectF();
	private final float thumbRadius;

	public CircularSeekBarFX(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 8 * density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(6 * density);
		trackPaint.setColor(Color.LTGRAY);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(6 * density);
		arcPaint.setColor(Color.RED);
		thumbPaint.setColor(Color.RED);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener l) {
		listener = l;
	}

	public void setMax(int max) {
		this.max = max;
		if (progress > max)
			setProgress(max);
		invalidate();
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int value, boolean fromUser) {
		value = Math.max(0, Math.min(max, value));
		if (value == progress)
			return;
		progress = value;
		invalidate();
		if (listener != null && fromUser)
			listener.onProgressChanged(this, progress, fromUser);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - thumbRadius;
		arc.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
		canvas.drawArc(arc, START_ANGLE, sweep, false, arcPaint);
		double angle = Math.toRadians(START_ANGLE + sweep);
		canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)),
				thumbRadius, thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null)
				listener.onStartTrackingTouch(this);
			setProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			setProgress(progressAt(event.getX(), event.getY()), true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Angle of the point along the arc as progress; a point in the gap at the bottom goes to the
	 * nearer end.
	 */
	private int progressAt(float x, float y) {
		double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		double along = ((degrees - START_ANGLE) % 360 + 360) % 360;
		if (along > SWEEP_ANGLE)
			along = along > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
		return (int) Math.round(along * max / SWEEP_ANGLE);
	}
}
