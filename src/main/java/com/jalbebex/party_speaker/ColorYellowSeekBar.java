/*
 * Grayscale slider whose position, a fraction from 0 at the left end to 1 at the right, is kept in
 * lightNumber and reported to a listener on press and drag. The track is shaded black to white and
 * the thumb's core is drawn in the gray for the current fraction. setProgress places the thumb
 * from code, and the track geometry and gradient are built in onSizeChanged from the view height.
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
public class ColorYellowSeekBar extends View {

    // SeekBar整个的画笔
    private Paint seekBarPaint;
    // 白色背景效果
    private Paint roundPaint;
    // 进度移动后seekbar当前的值，对seekbar当前值的一个切割
    private Paint currentPaint;
    // 进度移动时边缘的阴影镶边
    private Paint strokePaint;

    // 滑动点X轴的移动坐标
    private float touchX;
    // 整个seekbar的高度
    private float seekHight;
    // 滑动点的半径大小
    private float wheelRadius;
    // 滑动点的中心Y轴值
    private float centreY;
    // 滑动点边缘阴影的宽度
    private float roundStroke;

    // 改变seekbar具体的值即色值的百分比
    private float lightNumber;
    // 记录选中的颜色值
    private int color;

    private OnSeekBarValueChangeListener valueChangeListener;

    /**
     * 构造方法ColorYellowSeekBar，传入Context类
     */
    public ColorYellowSeekBar(Context context) {
        super(context);
        initView();
    }

    /**
     * 构造方法ColorYellowSeekBar，传入Context类，AttributeSet
     */
    public ColorYellowSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 构造方法ColorYellowSeekBar，初始化赋值出设置的样式，进行初始化
     */
    public ColorYellowSeekBar(Context context, AttributeSet attrs, int defStyle) {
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
        // This yellow is replaced on every draw by the gray for lightNumber.
        currentPaint.setColor(Color.YELLOW);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);

        color = 0xffffff00;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the height gives both the track thickness and the thumb radius, and the thumb
        // centre sits on the middle line at that same value.
        seekHight = h * 0.5f;
        wheelRadius = seekHight;
        // The thumb stands at lightNumber, so a progress set before layout is kept; untouched, it
        // starts at the left end.
        touchX = lightNumber * (w - seekHight - seekHight) + seekHight;
        centreY = wheelRadius;
        // The black-to-white gradient spans the full width and depends only on size, so it is
        // built here once per size rather than in onDraw.
        LinearGradient mLinearGradient = new LinearGradient(0, h / 2, w, h / 2, new int[]{Color.BLACK, Color.WHITE}, null, Shader.TileMode.CLAMP);
        seekBarPaint.setShader(mLinearGradient);
        // 设置整个seekbar的大小，即线条的大小等于seekbar的高度
        seekBarPaint.setStrokeWidth(seekHight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();

        int action_code = event.getAction();

        // Only press and drag move the thumb; release and other actions change nothing but are
        // still consumed.
        if (action_code == MotionEvent.ACTION_DOWN || action_code == MotionEvent.ACTION_MOVE) {
            if (x >= seekHight && x <= (getWidth() - seekHight)) {
                touchX = x;

                // Fraction along the track: for width 400 and height 40 the track runs from 20 to
                // 380, so a touch at 110 gives 90 / 360 = 0.25. It is stored whether or not a
                // listener is set, and touches past either end are ignored, not clamped.
                lightNumber = (x - seekHight) / ((getWidth() - seekHight) - seekHight);
                invalidate();
                if (null != valueChangeListener) {
                    valueChangeListener.onValueChange(lightNumber);
                }
            }
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画背景线条
        super.onDraw(canvas);
        // The core's gray has brightness lightNumber, so 0 draws black and 1 white.
        currentPaint.setColor(Color.HSVToColor(new float[]{0f, 0f, lightNumber}));
        canvas.drawLine(seekHight, centreY, getWidth() - seekHight, centreY, seekBarPaint);
        // The thumb is a translucent white disc, a core at 60% of its radius and a gray ring inset
        // by its stroke width, all centred at touchX.
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    /**
     * 设置SeekBar的值改变时监听事件
     */
    public void setOnSeekBarValueChangeListener(OnSeekBarValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setProgress(float value) {
        // Moves the thumb and its core gray, as a touch there would, without calling the listener.
        lightNumber = value;
        // Called before layout, the width and seekHight are 0 so touchX becomes 0, but
        // onSizeChanged later rebuilds it from lightNumber.
        touchX = value * (getWidth() - seekHight - seekHight) + seekHight;
        invalidate();
    }

    /**
     * 获取seekbar选择的颜色
     * Always the yellow set in initView; this control only reports a brightness fraction.
     */
    public int getColor() {
        return color;
    }

    public interface OnSeekBarValueChangeListener {

        public void onValueChange(float value);

    }

}
