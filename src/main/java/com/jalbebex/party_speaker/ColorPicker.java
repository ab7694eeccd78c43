/*
 * Circular colour picker that draws a wheel bitmap with a dot marking the chosen spot, and maps a
 * touch to hue and saturation by its angle and distance from the centre. onSizeChanged must run
 * before touches or drawing, since it sets the centre, radius and scaled bitmaps they use. Each
 * touch moves the dot, clamped to the rim when outside it, and, while a listener is set, joins the
 * stored brightness into a colour that it stores and reports. setColor runs the mapping backwards
 * to place the dot for a given colour.
 */
package com.jalbebex.party_speaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示轮盘的颜色拾取器
 *
 */
public class ColorPicker extends View {

    // 轮盘渐变色画笔
    private Paint colorWheelPaint;
    // 轮盘渐变色Bitmap
    private Bitmap colorWheelBitmap;

    // 轮盘的颜色拾取点
    private Bitmap colorPointBitmap;
    // 用来存储颜色值
    private float[] colorHSV = {0, 1f, 1f};

    // 颜色点所在的扇形区域的X坐标位置
    private float touchX;
    // 颜色点所在的扇形区域的Y坐标位置
    private float touchY;

    // 以整个圆圈为中心圆中心点X坐标位置
    private float centX;

    // 上面的渐变色区域的半径
    private float colorWheelRadius;
    // 圆点半径
    private int dotPointRadius = 15;
    // 宽度padding
    private int paddingWidth = 5;

    // 当前所选的颜色
    private int color;

    // 颜色改变监听事件
    private WheelColorChangerListener mWheelColorChangerListener;

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Both sizes are in dp and are turned into pixels here; at density 2, 15 and 5 become 30
        // and 10.
        dotPointRadius = (int) (dotPointRadius * getContext().getResources().getDisplayMetrics().density);
        paddingWidth = (int) (paddingWidth * getContext().getResources().getDisplayMetrics().density);
        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
        colorWheelPaint.setFilterBitmap(true);
        colorWheelPaint.setStyle(Paint.Style.FILL);

        color = 0xffff0000;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w, h, size;
        w = MeasureSpec.getSize(widthMeasureSpec);
        h = MeasureSpec.getSize(heightMeasureSpec);
        // The view is made square, using the smaller of the two offered sizes.
        size = Math.min(w, h);

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a 300 px square at density 2 gives centX 150 and a wheel radius of 120, so the
        // wheel bitmap is 240 px and the dot starts at the centre (150,150).
        centX = Math.min(w, h) / 2f;

        colorWheelRadius = centX - dotPointRadius;
        touchX = colorWheelRadius + dotPointRadius;
        touchY = colorWheelRadius + dotPointRadius;

        Bitmap tmpColorWheelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picker_color_image);
        colorWheelBitmap = Bitmap.createScaledBitmap(tmpColorWheelBitmap, (int) colorWheelRadius * 2, (int) colorWheelRadius * 2, true);
        Bitmap tmpDotPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_potion_image);
        colorPointBitmap = Bitmap.createScaledBitmap(tmpDotPointBitmap, dotPointRadius * 2, dotPointRadius * 2, true);

        // The padded radius, 110 in that example, is the one touches are clamped to and saturation
        // is scaled by, so the dot's centre stays short of the wheel's drawn edge.
        colorWheelRadius = colorWheelRadius - paddingWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointX = (int) event.getX();
        int pointY = (int) event.getY();
        // Offsets from the centre; the square shape lets centX serve as the y centre too, and
        // screen y grows downward.
        float right = pointX - centX;
        float bottom = pointY - centX;

        double delta = Math.sqrt((right * right) + (bottom * bottom));

        // Hue is the counter-clockwise angle from the right: above the centre it runs 0 to 180
        // degrees, and below it atan2 of the flipped offsets plus 180 gives 180 to 360. A touch
        // straight right is hue 0; straight down gives atan2(100, 0) = 90, plus 180 = 270.
        if (bottom <= 0) {
            colorHSV[0] = (float) Math.toDegrees(Math.atan2(-bottom, right));
        } else {
            colorHSV[0] = (float) (Math.toDegrees(Math.atan2(bottom, -right)) + 180);
        }

        // 触点超出轮盘时，将拾取点限制在轮盘边缘
        if (delta > colorWheelRadius) {
            // Both branches put the dot on the padded rim along the line from the centre to the
            // touch; adding pi, or negating right, undoes the flips used for the hue angle.
            if (bottom <= 0) {
                touchX = centX - colorWheelRadius * (float) Math.cos(Math.atan2(-bottom, right) + Math.PI);
                touchY = centX + colorWheelRadius * (float) Math.sin(Math.atan2(-bottom, right) + Math.PI);
            } else {
                touchX = centX - colorWheelRadius * (float) Math.cos(Math.atan2(bottom, -right));
                touchY = centX + colorWheelRadius * (float) Math.sin(Math.atan2(bottom, -right));
            }
        } else {
            touchX = pointX;
            touchY = pointY;
        }
        postInvalidate();
        // Saturation is the touch distance over the padded radius, so it reaches 1 at the rim; it
        // uses the raw distance, not the clamped dot position.
        colorHSV[1] = (float) (delta / colorWheelRadius);

        if (mWheelColorChangerListener != null) {
            // A brightness of 0 is raised to 1 before conversion; color and the callback change
            // only while a listener is set, so without one getColor keeps its earlier value.
            if (colorHSV[2] == 0) {
                colorHSV[2] = 1;
            }
            color = Color.HSVToColor(colorHSV);
            mWheelColorChangerListener.onWheelColorChange(color);
        }
        return true;
    }

    /**
     * 获取当前选择的颜色
     */
    public int getColor() {
        return color;
    }

    /**
     * 设置当前颜色，并移动拾取点到对应位置
     */
    public void setColor(int color) {
        this.color = color;
        // This overwrites all three HSV parts, brightness included, which later touches then
        // reuse.
        Color.colorToHSV(color, colorHSV);
        // Inverse of the touch mapping: x = centX + cos(hue)·s·r and y = centX − sin(hue)·s·r with
        // r the padded radius; negating cos(a + pi) and taking sin(a + pi) give those signs.
        touchX = (int) (-Math.cos((float) Math.toRadians(colorHSV[0]) + Math.PI) * colorHSV[1] * colorWheelRadius) + centX;
        touchY = (int) (Math.sin((float) Math.toRadians(colorHSV[0]) + Math.PI) * colorHSV[1] * colorWheelRadius) + centX;
        postInvalidate();
    }

    /**
     * 根据亮度设置拾取器的当前颜色
     */
    public void setColorHSVToV(float value) {
        // Only stores brightness; nothing is redrawn or reported until the next touch builds a
        // colour from it.
        colorHSV[2] = value;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The wheel bitmap, twice the unpadded radius wide, is offset by the dot radius so it sits
        // centred; the dot bitmap is then drawn centred on touchX, touchY.
        canvas.drawBitmap(colorWheelBitmap, dotPointRadius, dotPointRadius, colorWheelPaint);

        canvas.drawBitmap(colorPointBitmap, touchX - dotPointRadius, touchY - dotPointRadius, colorWheelPaint);
    }

    public void setOnRoundnessWheelColorChangerListener(WheelColorChangerListener listener) {
        this.mWheelColorChangerListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back at its old size the view gets no onSizeChanged, so the bitmaps recycled at detach
        // are made again here; the dot keeps its place.
        if (colorWheelBitmap != null && colorWheelBitmap.isRecycled()) {
            float x = touchX, y = touchY;
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            touchX = x;
            touchY = y;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These bitmaps are created only in onSizeChanged, so a view never sized has none.
        if (colorWheelBitmap != null) {
            colorWheelBitmap.recycle();
            colorPointBitmap.recycle();
        }
    }

    /**
     * 颜色当前改变监听事件
     *
     */
    public interface WheelColorChangerListener {
        public void onWheelColorChange(int color);
    }

}
