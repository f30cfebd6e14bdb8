/*
 * A horizontal chart axis drawn on a Canvas: a tick for each of parts equal segments, plus value
 * labels placed between minValue and maxValue. Callers set min, max, parts, font size and
 * direction through setters, and onDraw reads them on every redraw. Inner and far-edge labels pass
 * through convertCurrencyString. That method shortens large numbers to two decimals with a Cr
 * suffix (divided by 10,000,000) or an L suffix (divided by 100,000).
 */
package com.norbetix.xmw.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.Locale;

public class XMWHorizontalAxis extends View {

    private boolean isDescending;

    public XMWHorizontalAxis(Context context) {
        super(context);
        init(context);

        // Only this constructor sets parts to 4. The attribute-set constructor leaves it at 0, so
        // that view draws nothing until setParts is called.
        parts = 4;
        isDescending = false;
    }

    public XMWHorizontalAxis(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        isDescending = false;
    }

    /**
     * The suffix is chosen by how many characters the integer part has. For example, "12345678.0"
     * has 8, giving 1.2345678 and "1.23Cr". "250000.0" has 6, giving "2.50L". "1234.5" has 4 and
     * stays plain as "1234.50".
     */
    private String convertCurrencyString(String value) {
        String str = "";
        try {
            if (value.contains("E") || value.contains("e")) {
                // Exponent form is first expanded with a US-locale format so a '.' is present. For
                // example, "1.5E7" becomes "15000000.00", whose integer part "15000000" leads to
                // "1.50Cr".
                String rounded = String.format(Locale.US, "%.2f", Double.parseDouble(value));
                str = rounded.substring(0, rounded.indexOf('.'));
            } else
                str = value.substring(0, value.indexOf('.'));
        } catch (Exception e) {
            e.printStackTrace();
            // A value with no '.' makes substring throw, so its whole text is used as the integer
            // part.
            str = value;
        }

        try {
            if (str.length() >= 8) {
                value = roundToTwoDecimal((Double.parseDouble(value) / 10000000));
                return value + "Cr";
            }
            if (str.length() < 6) {
                return roundToTwoDecimal(Double.parseDouble(value));
            }
            value = roundToTwoDecimal((Double.parseDouble(value) / 100000));
            return value + "L";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the value cannot be parsed as a double.
        return "";
    }

    private void init(Context context) {
        mDrawingPaint = new Paint();
    }

    private Paint mDrawingPaint;

    public float getFontSize() {
        return fontSize;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public int getParts() {
        return parts;
    }

    public boolean isDescending() {
        return isDescending;
    }

    /**
     * Defaults to 0 until setFontSize is called.
     */
    float fontSize;
    private double maxValue;
    private double minValue;
    private int parts;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mDrawingPaint.setColor(Color.BLACK);
        // Guards the division below against zero.
        if (parts == 0)
            return;
        // Integer division: a width of 403 with 4 parts gives 100, so ticks land at x = 1, 101,
        // 201, 301 and 401.
        int xInterval = getWidth() / parts;

        for (int i = 0; i <= parts; i++) {
            // Ticks run from mid-height to the bottom; labels sit with their baseline at
            // mid-height above them.
            canvas.drawLine(xInterval * i + 1, getHeight() / 2, xInterval * i + 1, getHeight(), mDrawingPaint);
        }

        mDrawingPaint.setAntiAlias(true);
        Typeface tf = Typeface.DEFAULT_BOLD;
        mDrawingPaint.setTypeface(tf);
        mDrawingPaint.setTextAlign(Align.LEFT);
        mDrawingPaint.setTextSize(getFontSize());
        mDrawingPaint.setTextScaleX(1);
        if (!isDescending) {
            mDrawingPaint.setTextAlign(Align.LEFT);
            // The edge label here uses the plain "#" format, with no Cr/L suffix. Descending swaps
            // the two edge labels and runs the inner labels down from maxValue.
            canvas.drawText("" + new DecimalFormat("#").format(minValue), 5, getHeight() / 2, mDrawingPaint);
            for (int i = 1; i < parts; i++) {
                mDrawingPaint.setTextAlign(Align.CENTER);
                // With min 0, max 1,000,000 and 4 parts, the inner labels are 250000, 500000 and
                // 750000, shown as "2.50L", "5.00L" and "7.50L".
                canvas.drawText("" + convertCurrencyString(String.valueOf(minValue + i * (maxValue - minValue) / parts)),
                        xInterval * i, getHeight() / 2, mDrawingPaint);
            }
            mDrawingPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("" + convertCurrencyString(String.valueOf(maxValue)),
                    getWidth() - 5, getHeight() / 2, mDrawingPaint);
        } else {
            mDrawingPaint.setTextAlign(Align.LEFT);
            canvas.drawText("" + new DecimalFormat("#").format(maxValue), 5, getHeight() / 2, mDrawingPaint);
            for (int i = 1; i < parts; i++) {
                mDrawingPaint.setTextAlign(Align.CENTER);
                canvas.drawText("" + convertCurrencyString(String.valueOf(maxValue - i * (maxValue - minValue) / parts)),
                        xInterval * i, getHeight() / 2, mDrawingPaint);
            }

            mDrawingPaint.setTextAlign(Align.RIGHT);
            canvas.drawText("" + convertCurrencyString(String.valueOf(minValue)),
                    getWidth() - 5, getHeight() / 2, mDrawingPaint);
        }
    }

    public String roundToTwoDecimal(Double dNum) {
        // Uses the default locale, so the decimal separator can be a comma, unlike the US-locale
        // format in convertCurrencyString.
        return String.format(Locale.getDefault(), "%.2f", dNum); // 2f = decimals after comma
    }

    public void setDescending(boolean isDescending) {
        this.isDescending = isDescending;
    }


    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setParts(int parts) {
        this.parts = parts;
    }
}
