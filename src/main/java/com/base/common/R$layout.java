package com.base.common;

/**
 * Layouts of this module; res/values/public.xml pins each value. The shrunk name a and the full name
 * stand for the same layout.
 */
public final class R$layout {
    public static final int a = 0x7f0d0300;
    public static final int custom_progress_dialog = 0x7f0d0300;
}
