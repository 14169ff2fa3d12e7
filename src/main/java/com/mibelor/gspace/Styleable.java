package com.mibelor.gspace;

import com.calsatra.android.R;

/** Attribute arrays of the com.mibelor.gspace widgets. */
public final class Styleable {
    /** CircleView: 0 stroke width, 1 progress colour, 2 background colour. */
    public static final int[] CircleView = R.styleable.CircleView;
}
