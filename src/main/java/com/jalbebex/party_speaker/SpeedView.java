package com.jalbebex.party_speaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Speed wheel: a ring open at the bottom, running from -135° to +135° measured clockwise from the
 * top, with the speed as a number in the centre.
 * <p>
 * The centre is (w/2, h/2). A touch (DOWN or MOVE) at (x, y) gives the angle a =
 * Math.toDegrees(Math.atan2(x - w/2, h/2 - y)), clockwise from the top in -180..180, and speed =
 * Math.round(a * 99 / 135), clamped to -99..99. So the top gives 0, the right 66, the left -66, and
 * the open part at the bottom the nearest end (±99). Touches closer to the centre than a third of
 * the ring radius are ignored, as their angle means nothing. The listener is called only when the
 * speed differs from the current one; setCurrSpeed never calls it.
 */
public class SpeedView extends View {

    // 圆环底色的画笔
    private Paint ringPaint;
    // 从顶部到当前速度的圆弧
    private Paint currentPaint;
    // 当前速度的标记点
    private Paint markPaint;
    // 中间速度数字的画笔
    private Paint textPaint;

    // 圆环所在的矩形
    private RectF ringRect = new RectF();
    // 圆环的半径
    private float ringRadius;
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

    public SpeedView(Context context) {
        super(context);
        initView();
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.LTGRAY);

        currentPaint = new Paint(ringPaint);
        currentPaint.setColor(getResources().getColor(R.color.colorPrimary));

        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setColor(getResources().getColor(R.color.colorPrimary));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.text_color));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float ringWidth = size / 16;
        ringPaint.setStrokeWidth(ringWidth);
        currentPaint.setStrokeWidth(ringWidth);
        textPaint.setTextSize(size / 5);
        // The marker has the ring's width as its radius and must stay inside the view.
        ringRadius = size / 2 - ringWidth;
        ringRect.set(w / 2f - ringRadius, h / 2f - ringRadius, w / 2f + ringRadius, h / 2f + ringRadius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            isTouch = true;
            float dx = event.getX() - getWidth() / 2f;
            float dy = getHeight() / 2f - event.getY();
            if (Math.sqrt(dx * dx + dy * dy) >= ringRadius / 3) {
                double angle = Math.toDegrees(Math.atan2(dx, dy));
                int speed = (int) Math.round(angle * 99 / 135);
                speed = Math.max(-99, Math.min(99, speed));
                if (speed != currSpeed) {
                    currSpeed = speed;
                    invalidate();
                    if (speedValueChangeListener != null) {
                        speedValueChangeListener.speedValueChange(speed);
                    }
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
        // Canvas angles start at 3 o'clock, so the top is -90 and the ring starts at -225.
        canvas.drawArc(ringRect, -225, 270, false, ringPaint);
        float sweep = currSpeed * 135f / 99;
        canvas.drawArc(ringRect, Math.min(-90, -90 + sweep), Math.abs(sweep), false, currentPaint);
        double rad = Math.toRadians(sweep - 90);
        float markX = ringRect.centerX() + ringRadius * (float) Math.cos(rad);
        float markY = ringRect.centerY() + ringRadius * (float) Math.sin(rad);
        canvas.drawCircle(markX, markY, ringPaint.getStrokeWidth(), markPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(String.valueOf(currSpeed), ringRect.centerX(),
                ringRect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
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
