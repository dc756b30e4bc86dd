// Stand-in for PinLockView's IndicatorDots (not served here): a small version of the library's API used by
// this app, one dot per pin digit, filled for each digit entered on the attached PinLockView.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    public interface IndicatorType {
        int FIXED = 0;
        int FILL = 1;
        int FILL_WITH_ANIMATION = 2;
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot = 14 * getResources().getDisplayMetrics().density;
    private PinLockView pinLockView;
    private int indicatorType = IndicatorType.FIXED;

    public IndicatorDots(Context context) { this(context, null); }

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(dot / 7);
    }

    void attach(PinLockView view) {
        pinLockView = view;
        requestLayout();
        invalidate();
    }

    // The type is kept; dots fill without animation in this stand-in.
    public void setIndicatorType(int type) { indicatorType = type; }

    public int getIndicatorType() { return indicatorType; }

    private int count() { return pinLockView == null ? 4 : pinLockView.getPinLength(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int w = (int) (n * dot * 2 - dot) + getPaddingLeft() + getPaddingRight();
        int h = (int) (dot * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        int filled = pinLockView == null ? 0 : pinLockView.getEnteredCount();
        // In this stub the dots take the keypad's text color, or white before attachment. The
        // library's IndicatorDots instead draws them from its own filled and empty dot drawables.
        paint.setColor(pinLockView == null ? 0xFFFFFFFF : pinLockView.getTextColor());
        float r = dot / 2 - paint.getStrokeWidth();
        float x = (getWidth() - (n * dot * 2 - dot)) / 2 + dot / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < n; i++, x += dot * 2) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(x, y, r, paint);
        }
    }
}
