/*
 * Horizontal brightness slider for a given hue and saturation: a track shaded from black to the
 * full-brightness colour, with a round thumb whose core shows the current colour. setColor takes
 * hue, saturation and brightness from a colour and places the thumb at its brightness. A touch
 * inside the track moves the thumb and, while a listener is set, updates brightness and reports
 * the new colour with it. Track ends and thumb size both come from the view height set in
 * onSizeChanged.
 */
package com.jalbebex.party_speaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动拾色器
 *
 */
public class ColorSeekBar extends View {

    // 整个SeekBar的画笔
    private Paint seekBarPaint;
    // 设置白色背景效果，进度值发生变化前的的值
    private Paint roundPaint;
    // 进度值发生变化前的的值，对seekbar当前值的一个切割
    private Paint currentPaint;
    // 设置进度移动时边缘的阴影镶边
    private Paint strokePaint;

    // 滑动点X轴的移动坐标
    private float touchX;
    // 整个seekbar的高度
    private float seekHight;
    // 滑动点的半径大小
    private float wheelRadius;
    // 滑动点的中心Y轴值
    private float centreY;
    // seekbar控件的宽度
    private int mWidth;
    // seekbar控件的高度
    private int mHight;
    // 滑动点边缘阴影的宽度
    private float roundStroke;

    // 存储当前颜色的HSV
    private float[] colorHSV = {1f, 1f, 1f};
    // SeekBar的颜色
    private int color;
    private OnSeekBarValueChangeListener valueChaneListener;

    /**
     * 设置选中SeekBar控件的值
     */
    public interface OnSeekBarValueChangeListener {

        public void onValueChange(int color, float value);

    }

    /**
     * 构造方法ColorSeekBar，传入Context类
     */
    public ColorSeekBar(Context context) {
        super(context);
        initView();
    }

    /**
     * 构造方法ColorSeekBar，传入Context类，AttributeSet
     */
    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 构造方法ColorSeekBar，初始化赋值出设置的样式，进行初始化
     */
    public ColorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化对象
     */
    private void initView() {
        // 获取设置seekbar滑块边圆的阴影宽度
        roundStroke = getResources().getDimension(R.dimen.color_round_stroke);

        seekBarPaint = new Paint();
        seekBarPaint.setStrokeCap(Paint.Cap.ROUND);
        seekBarPaint.setAntiAlias(true);
        seekBarPaint.setStyle(Paint.Style.FILL);
        seekBarPaint.setDither(true);

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundPaint.setDither(true);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);

        color = 0xffff0000;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHight = h;
        mWidth = w;

        // seekbar的高度只是控件的一个中间部位，对控件高度的一半
        seekHight = h * 0.5f;
        // 设置滑动点的半径大小是seekbar的高度
        wheelRadius = seekHight;
        // The thumb stands at the stored brightness, so a colour set before layout is kept; with
        // none set, brightness 1 puts it at the right end.
        touchX = colorHSV[2] * (w - seekHight - seekHight) + seekHight;
        // 滑动点的Y轴的坐标，取一半
        centreY = wheelRadius;

        // 设置整个seekbar的大小，即线条的大小
        seekBarPaint.setStrokeWidth(seekHight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();

        // The track runs from seekHight to the width minus seekHight; touches beyond either end
        // are ignored rather than clamped, yet the event is still consumed.
        if (x >= seekHight && x <= (getWidth() - seekHight)) {
            touchX = x;

            invalidate();
            if (valueChaneListener != null) {
                // Brightness is the fraction along the track: with width 400 and height 40,
                // seekHight is 20 and a touch at 200 gives (200 − 20) / 360 = 0.5. It is stored
                // only while a listener is set, and the color field is not changed here, so
                // getColor still returns the last setColor value.
                colorHSV[2] = (x - seekHight) / ((getWidth() - seekHight) - seekHight);
                valueChaneListener.onValueChange(Color.HSVToColor(colorHSV), colorHSV[2]);
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画背景线条
        super.onDraw(canvas);
        // The gradient is rebuilt on every draw so it follows the hue and saturation from the
        // latest setColor.
        LinearGradient mLinearGradient = new LinearGradient(0, mHight / 2, mWidth, mHight / 2, new int[]{Color.BLACK, Color.HSVToColor(new float[]{colorHSV[0], colorHSV[1], 1})}, null, Shader.TileMode.CLAMP);
        seekBarPaint.setShader(mLinearGradient);

        currentPaint.setColor(Color.HSVToColor(colorHSV));
        // centreY equals seekHight, half the height, so track and thumb sit on the vertical
        // middle; the track stroke is seekHight thick with round caps.
        canvas.drawLine(seekHight, centreY, getWidth() - seekHight, centreY, seekBarPaint);
        // The thumb is three circles at touchX: a translucent white disc of full radius, a core at
        // 60% in the current colour, and a gray ring inset by its stroke width.
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    /**
     * 设置SeekBar的值改变时监听事件
     */
    public void setOnSeekBarValueChangeListener(OnSeekBarValueChangeListener listener) {
        valueChaneListener = listener;
    }

    /**
     * 设置当前的颜色
     */
    public void setColor(int color) {

        this.color = color;
        Color.colorToHSV(color, colorHSV);
        // Before layout the width and seekHight are 0, so this gives 0; onSizeChanged then
        // recomputes the position from the stored brightness.
        touchX = colorHSV[2] * (getWidth() - seekHight - seekHight) + seekHight;
        invalidate();
    }

    /**
     * 获取seekbar选择的颜色
     */
    public int getColor() {
        return color;
    }

}
