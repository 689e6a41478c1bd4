/*
 * Shortens digit-only counts of 10000 or more into 万 units with one truncated decimal; any other
 * input is returned unchanged.
 */
package com.dorrono.libs.magicbaselib.utils.storage;

import android.text.TextUtils;

public class CountFormatter {

    private CountFormatter() {}

    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count) || !TextUtils.isDigitsOnly(count)) {
            return count;
        }
        try {
            final int number = Integer.parseInt(count);
            if (number < 10000)
                return count;
            // Example: "56789" gives 5 and the digit 6, so "5.6万"; "50000" gives "5万"; "123456"
            // gives 12, which is at least 10, so "12万" with no decimal.
            final int tenK = number / 10000;
            if (tenK >= 10)
                return tenK + "万";
            final int oneK = number % 10000 / 1000;
            return tenK + (oneK == 0 ? "万" : "." + oneK + "万");
        } catch (NumberFormatException e) {
            return count;
        }
    }
}
