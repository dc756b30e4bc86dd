// Stand-in for PinLockView's PinLockView (not served here): a small version of the library's API used by this
// app, a 3x4 keypad (1-9, 0 and delete) that builds a pin of pinLength digits.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PinLockView extends LinearLayout {
    private static final String KEYS = "123456789 0\u232B";
    private final List<TextView> keys = new ArrayList<>();
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private int textColor = Color.WHITE;
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context) { this(context, null); }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER);
                addView(row);
            }
            final char c = KEYS.charAt(i);
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            key.setTextColor(textColor);
            if (c != ' ') {
                key.setText(String.valueOf(c));
                key.setOnClickListener(v -> press(c));
            }
            keys.add(key);
            row.addView(key, new LayoutParams(size, size));
        }
    }

    private void press(char c) {
        if (Character.isDigit(c)) {
            // In this stub a digit pressed on a full pin is dropped without calling the listener.
            // The library's PinLockView instead reports onComplete again while its delete key is
            // shown.
            if (pin.length() >= pinLength) return;
            pin.append(c);
        } else {
            if (pin.length() == 0) return;
            pin.setLength(pin.length() - 1);
        }
        if (dots != null) dots.invalidate();
        if (listener == null) return;
        if (pin.length() == pinLength) listener.onComplete(pin.toString());
        else if (pin.length() == 0) listener.onEmpty();
        else listener.onPinChange(pin.length(), pin.toString());
    }

    int getEnteredCount() { return pin.length(); }

    public int getPinLength() { return pinLength; }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        resetPinLockView();
        if (dots != null) dots.requestLayout();
    }

    public void setPinLockListener(PinLockListener listener) { this.listener = listener; }

    public void setTextColor(int color) {
        textColor = color;
        for (TextView key : keys) key.setTextColor(color);
        if (dots != null) dots.invalidate();
    }

    int getTextColor() { return textColor; }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
        dots.attach(this);
    }

    public void resetPinLockView() {
        pin.setLength(0);
        if (dots != null) dots.invalidate();
    }
}
