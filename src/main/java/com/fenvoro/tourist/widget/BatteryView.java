/*
 * Draws a battery from sizes in dp: an outlined body, a filled head on its right, and a fill bar
 * in proportion to the charge. The sizes are multiplied by the screen density when measuring and
 * drawing. The setters store their values and redraw; setLength also asks for a new layout,
 * because the view's size changes.
 */
package com.fenvoro.tourist.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义View:电池, 画出外框和电池头, 按电量比例填充
 */
public class BatteryView extends View {

    private float density;
    /** 电池身的宽, 高; 电池头的宽, 高; 外框线宽 (dp) */
    private int mWidth = 30;
    private int mHeight = 13;
    private int mHeadWidth = 5;
    private int mHeadHeight = 10;
    private int mStroke = 1;
    private int mBorderColor = Color.WHITE;
    private int mPowerColor = Color.GREEN;
    /** 电量 0-100 */
    private int mPower;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setLength(int width, int height, int headWidth, int headHeight, int stroke) {
        mWidth = width;
        mHeight = height;
        mHeadWidth = headWidth;
        mHeadHeight = headHeight;
        mStroke = stroke;
        requestLayout();
        invalidate();
    }

    /**
     * borderColor: 外框和电池头的颜色; powerColor: 电量的颜色
     */
    public void setColor(int borderColor, int powerColor) {
        mBorderColor = borderColor;
        mPowerColor = powerColor;
        invalidate();
    }

    public void setPower(int power) {
        // Clamped, so 150 draws as 100 and -5 as 0.
        mPower = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the body plus the head; the height is the taller of the two. With the
        // defaults at density 2 this gives 70 by 26 px plus padding, and resolveSize keeps it
        // within the parent's limits.
        int w = (int) ((mWidth + mHeadWidth) * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (Math.max(mHeight, mHeadHeight) * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mStroke * density;
        // A stroke is drawn centred on its line, so inset by half a stroke the outline stays
        // inside the body's box. The body is centred vertically against the taller part.
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + (Math.max(mHeight, mHeadHeight) - mHeight) * density / 2 + stroke / 2;
        float right = getPaddingLeft() + mWidth * density - stroke / 2;
        float bottom = top + mHeight * density - stroke;
        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(left, top, right, bottom, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        float headTop = getPaddingTop() + (Math.max(mHeight, mHeadHeight) - mHeadHeight) * density / 2;
        // Filled in the border colour, starting at the outline's outer right edge.
        canvas.drawRect(right + stroke / 2, headTop, right + stroke / 2 + mHeadWidth * density,
                headTop + mHeadHeight * density, mPaint);

        // An inset of 1.5 strokes leaves a gap between the outline and the bar; at 50 the bar
        // covers half of the inner width.
        float inset = stroke * 1.5f;
        float fullWidth = right - left - 2 * inset;
        mPaint.setColor(mPowerColor);
        canvas.drawRect(new RectF(left + inset, top + inset, left + inset + fullWidth * mPower / 100f,
                bottom - inset), mPaint);
    }
}
