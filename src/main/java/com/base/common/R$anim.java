package com.base.common;

/**
 * Animations of this module; res/values/public.xml pins each value.
 */
public final class R$anim {
    /** Turns the loading icon once a second. */
    public static final int a = 0x7f020100;
}
