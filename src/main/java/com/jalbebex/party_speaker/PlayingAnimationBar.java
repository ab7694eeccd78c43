package com.jalbebex.party_speaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Now-playing indicator of the song list: three white bars standing on the bottom edge. While the
 * animation is on their heights rise and fall every frame step; when it is off they stand still.
 */
public class PlayingAnimationBar extends View {

    // 柱条数量
    private static final int BAR_COUNT = 3;
    // 每一步的间隔，毫秒
    private static final long FRAME_DELAY = 80;

    // 柱条画笔
    private Paint barPaint;
    // 动画的相位，每一步增加
    private float phase;

    // Each step moves the phase on and redraws, then schedules the next step.
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            phase += 0.4f;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public PlayingAnimationBar(Context context) {
        super(context);
        init();
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        // White reads on the colorPrimary background of the playing row.
        barPaint.setColor(Color.WHITE);
    }

    /**
     * Starts or stops the bars. Calling it again with the same value does not start a second loop.
     */
    public void setPlayAnimation(boolean play) {
        removeCallbacks(frameRunnable);
        if (play) {
            postDelayed(frameRunnable, FRAME_DELAY);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frameRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float maxHeight = bottom - getPaddingTop();
        // Bars and the gaps between them share the width equally: 3 bars take 5 slots.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) (BAR_COUNT * 2 - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar is out of step with the next, between a quarter and the full height.
            float level = 0.25f + 0.75f * Math.abs((float) Math.sin(phase + i * 1.3f));
            float x = left + i * 2 * slot;
            canvas.drawRect(x, bottom - maxHeight * level, x + slot, bottom, barPaint);
        }
    }
}
