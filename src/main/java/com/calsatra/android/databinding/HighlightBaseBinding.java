/*
 * Holds the fixed view references of a highlight layout for a concrete binding to fill. The
 * constructor passes the component, root and field count to ViewDataBinding and assigns each final
 * field once. Two ViewStubProxy fields stand for stubs whose views exist only after inflation.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.landerex.widget.HighlightConstraintLayout;

public abstract class HighlightBaseBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout linearContent;
    @NonNull
    public final ViewStubProxy stubFirst;
    @NonNull
    public final ViewStubProxy stubSecond;
    @NonNull
    public final TextView textView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final View dividerFirst;
    @NonNull
    public final View dividerSecond;
    @NonNull
    public final HighlightConstraintLayout highlightTop;
    @NonNull
    public final FrameLayout frameTop;
    @NonNull
    public final HighlightConstraintLayout highlightBottom;
    @NonNull
    public final FrameLayout frameBottom;

    /**
     * The parameters come in a different order than the fields are declared: frames, highlights,
     * image, linear layout, stubs, text, then dividers. A subclass must pass its slots in this
     * order, and swapping two of the same type compiles but binds the wrong view.
     */
    protected HighlightBaseBinding(Object object, View view, int n, FrameLayout frameLayout, FrameLayout frameLayout2, HighlightConstraintLayout highlightConstraintLayout, ImageView imageView, LinearLayout linearLayout, HighlightConstraintLayout highlightConstraintLayout2, ViewStubProxy viewStubProxy, ViewStubProxy viewStubProxy2, TextView textView, View view2, View view3) {
        super(object, view, n);
        this.frameTop = frameLayout;
        this.frameBottom = frameLayout2;
        this.highlightTop = highlightConstraintLayout;
        this.imageView = imageView;
        this.linearContent = linearLayout;
        this.highlightBottom = highlightConstraintLayout2;
        this.stubFirst = viewStubProxy;
        this.stubSecond = viewStubProxy2;
        this.textView = textView;
        this.dividerFirst = view2;
        this.dividerSecond = view3;
    }
}
