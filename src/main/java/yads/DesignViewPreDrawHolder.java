/*
 * Holds the state tied to one pre-draw listener: the listener itself, a fresh PreDrawState and a
 * ViewHolder that starts with null.
 */
package yads;

import android.view.ViewTreeObserver;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DesignViewPreDrawHolder {

    /**
     * Describes one mutable property, parentDesignView, typed as ViewGroup, at index 0 of this
     * array.
     */
    public static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(DesignViewPreDrawHolder.class, "parentDesignView", "getParentDesignView()Landroid/view/ViewGroup;", 0))};

    public final ViewTreeObserver.OnPreDrawListener preDrawListener;
    public final PreDrawState preDrawState;

    public final ViewHolder viewHolder;
    /**
     * Not set by the constructor, so it stays null until assigned from outside.
     */
    public ParentViewRef parentViewRef;

    public DesignViewPreDrawHolder(ViewTreeObserver.OnPreDrawListener onPreDrawListener) {
        PreDrawState preDrawState = new PreDrawState();
        this.preDrawListener = onPreDrawListener;
        this.preDrawState = preDrawState;
        this.viewHolder = new ViewHolder(null);
    }
}
