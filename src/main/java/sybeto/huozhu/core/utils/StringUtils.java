/*
 * Small text helpers: empty checks, masking an 11-digit phone number, and a price styled in three
 * sizes.
 */
package sybeto.huozhu.core.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * 13812345678 -> 138****5678; anything not of 11 digits is returned as it is ("" for null).
     */
    public static String getSafeMobile(String mobile) {
        if (mobile == null) {
            return "";
        }
        if (mobile.matches("\\d{11}")) {
            // Keeps the first 3 and last 4 digits and masks digits 4 to 7.
            return mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile;
    }

    /**
     * "¥" + price, the symbol, the integer part and the decimal part (from the dot) in the given
     * sizes (sp), all in the given colour.
     */
    public static SpannableString getDefaultPrice(Context context, String price, float symbolSize, float intSize,
                                                  float decimalSize, int color) {
        SpannableString s = new SpannableString("¥" + (price == null ? "" : price));
        // Example: "12.50" becomes "¥12.50" with the dot at 3, so the symbol spans 0–1, the
        // integer part 1–3, and the decimals 3–6.
        int dot = s.toString().indexOf('.');
        if (dot < 0) {
            // With no dot, e.g. "¥8", dot becomes the length 2 and the decimal span covers an
            // empty range.
            dot = s.length();
        }
        s.setSpan(new AbsoluteSizeSpan(sp(context, symbolSize)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(sp(context, intSize)), 1, dot, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(sp(context, decimalSize)), dot, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private static int sp(Context context, float size) {
        // Converts sp to pixels using the user's font scale, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
    }
}
