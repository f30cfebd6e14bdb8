/*
 * Limits how many digits can be typed after the decimal separator of an editable field, treating
 * '.' and ',' alike as that separator.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalDigitsInputFilter implements InputFilter {

    private final int decimalDigits;

    public DecimalDigitsInputFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the first separator in the current text counts; with no separator, every edit is
        // accepted.
        int dotPos = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }
        if (dotPos >= 0) {

            // protects against many dots
            if (source.equals(".") || source.equals(","))
                return "";
            // if the text is entered before the dot
            if (dend <= dotPos) {
                return null;
            }
            // Returning null keeps the typed text and "" rejects it. With decimalDigits 2 and text
            // "12.3", len 4 minus dotPos 2 gives 2, so the digit is accepted; at "12.34" it gives
            // 3 and the next digit is refused.
            if (len - dotPos > decimalDigits) {
                return "";
            }
        }
        return null;
    }
}
