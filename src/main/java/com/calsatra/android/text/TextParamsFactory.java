/*
 * Creates PrecomputedText parameter builders from a text paint.
 */
package com.calsatra.android.text;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** Factory for creating {@link android.text.PrecomputedText.Params.Builder} instances. */
public final class TextParamsFactory {

    /**
     * Each call returns a new builder; PrecomputedText is only available from Android API 28.
     */
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
