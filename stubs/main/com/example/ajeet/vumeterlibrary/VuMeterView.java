/*
 * Stand-in for com.example.ajeet.vumeterlibrary.VuMeterView, a small VU meter view library that
 * no package registry serves. This is a plain replacement with only the members the app calls:
 * a few bars that bounce while resumed and stand still while paused. It takes no XML attributes.
 */
package com.example.ajeet.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/** A small VU meter: bars that move to random heights while it runs. */
public class VuMeterView extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 50;
    private static final float STEP = 0.1f;

    private final Random random = new Random();
    private final Paint paint = new Paint();
    private final float[] heights = new float[BAR_COUNT];
    private final float[] targets = new float[BAR_COUNT];
    private boolean running;
    private boolean animate;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < BAR_COUNT; i++) {
            heights[i] = targets[i] = 0.5f;
        }
    }

    /**
     * Starts the bars moving. With animate the bars glide to each new height, without it they
     * jump there.
     */
    public void resume(boolean animate) {
        this.animate = animate;
        running = true;
        invalidate();
    }

    /** Stops the bars where they are. */
    public void pause() {
        running = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running) {
            for (int i = 0; i < BAR_COUNT; i++) {
                if (!animate || Math.abs(targets[i] - heights[i]) < STEP) {
                    targets[i] = 0.1f + 0.9f * random.nextFloat();
                }
                heights[i] = animate
                        ? heights[i] + Math.signum(targets[i] - heights[i]) * STEP
                        : targets[i];
            }
        }
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height * (1 - heights[i]), left + barWidth, height, paint);
        }
        if (running) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
