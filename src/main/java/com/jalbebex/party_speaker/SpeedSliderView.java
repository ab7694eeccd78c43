package com.jalbebex.party_speaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal speed slider, -99 at the left end, 0 in the middle, 99 at the right end.
 * <p>
 * As in ColorSeekBar the thumb radius is h/2 and the track runs from x = h/2 to x = w - h/2. A touch
 * (DOWN or MOVE) at x gives speed = Math.round((x - h/2) * 198f / (w - h) - 99), clamped to
 * -99..99, so points beyond the track ends give the end values. With w = 400 and h = 40: x = 200
 * gives 0, x = 20 gives -99, x = 380 gives 99, x = 74 gives -69. The listener is called only when
 * that speed differs from the current one; setCurrSpeed never calls it.
 */
public class SpeedSliderView extends View {

    // 轨道的画笔
    private Paint trackPaint;
    // 轨道上从中间到滑块的一段
    private Paint currentPaint;
    // 滑块的画笔
    private Paint roundPaint;
    // 滑块边缘的阴影
    private Paint strokePaint;

    // 轨道的高度，也是滑块的半径
    private float seekHight;
    // 当前速度，-99..99
    private int currSpeed;

    // True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
    public boolean isTouch;

    private onSpeedValueChangeListener speedValueChangeListener;

    /**
     * 速度被用户改变时的监听
     */
    public interface onSpeedValueChangeListener {
        void speedValueChange(int speed);
    }

    public SpeedSliderView(Context context) {
        super(context);
        initView();
    }

    public SpeedSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpeedSliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.LTGRAY);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(getResources().getColor(R.color.colorPrimary));

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.color_round_stroke));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        seekHight = h * 0.5f;
        trackPaint.setStrokeWidth(seekHight);
        currentPaint.setStrokeWidth(seekHight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            isTouch = true;
            int speed = Math.round((event.getX() - seekHight) * 198f / (getWidth() - 2 * seekHight) - 99);
            speed = Math.max(-99, Math.min(99, speed));
            if (speed != currSpeed) {
                currSpeed = speed;
                invalidate();
                if (speedValueChangeListener != null) {
                    speedValueChangeListener.speedValueChange(speed);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouch = false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreY = getHeight() * 0.5f;
        float middleX = getWidth() * 0.5f;
        // Inverse of the touch mapping.
        float thumbX = seekHight + (currSpeed + 99) * (getWidth() - 2 * seekHight) / 198f;
        canvas.drawLine(seekHight, centreY, getWidth() - seekHight, centreY, trackPaint);
        canvas.drawLine(middleX, centreY, thumbX, centreY, currentPaint);
        canvas.drawCircle(thumbX, centreY, seekHight, roundPaint);
        canvas.drawCircle(thumbX, centreY, seekHight - strokePaint.getStrokeWidth(), strokePaint);
    }

    public void setSpeedValueChangeListener(onSpeedValueChangeListener listener) {
        speedValueChangeListener = listener;
    }

    /**
     * Shows a speed, clamped to -99..99, without calling the listener.
     */
    public void setCurrSpeed(int speed) {
        currSpeed = Math.max(-99, Math.min(99, speed));
        invalidate();
    }
}
