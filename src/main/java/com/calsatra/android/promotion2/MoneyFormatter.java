/*
 * Formats a double as a US-style amount with thousands separators and exactly two decimals.
 */
package com.calsatra.android.promotion2;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MoneyFormatter {

    private static final DecimalFormatSymbols ENGLISH_SYMBOLS =
        DecimalFormatSymbols.getInstance(Locale.US);

    private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00", ENGLISH_SYMBOLS);
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.#");

    public static String format(double amount) {
        // Going through the double's shortest string keeps its decimal digits exact; for example,
        // 2.345 becomes the BigDecimal 2.345, and DecimalFormat's default half-even rounding gives
        // "2.34".
        BigDecimal value = new BigDecimal(String.valueOf(amount));
        return CURRENCY_FORMAT.format(value);
    }
}
