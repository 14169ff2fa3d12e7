package com.base.common;

/**
 * View ids of this module under their shrunk names; res/values/public.xml pins each value.
 */
public final class R$id {
    /** The loading icon of custom_progress_dialog. */
    public static final int a = 0x7f0a0f90;
    /** The layout that holds the icon and the message. */
    public static final int e = 0x7f0a0f91;
    /** The message text. */
    public static final int f = 0x7f0a0f92;
}
