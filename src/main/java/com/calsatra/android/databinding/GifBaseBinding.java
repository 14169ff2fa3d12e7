/*
 * Holds, for subclasses, the views of a layout with a GifView, an ImageView, a divider and a
 * title. It also holds two ViewStubProxy fields for a top and a bottom stub, whose content is
 * reachable through the proxy only after inflation. The references are final and are set once by
 * the protected constructor in its parameter order.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.cunoraz.gifview.library.GifView;

public abstract class GifBaseBinding extends ViewDataBinding {
    @NonNull
    public final GifView gifView;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final View dividerView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ViewStubProxy stubTop;
    @NonNull
    public final ViewStubProxy stubBottom;

    protected GifBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, GifView gifView, ImageView imageView, View dividerView, TextView titleText, ViewStubProxy stubTop, ViewStubProxy stubBottom) {
        super(_bindingComponent, _root, _localFieldCount);
        this.gifView = gifView;
        this.imageView = imageView;
        this.dividerView = dividerView;
        this.titleText = titleText;
        this.stubTop = stubTop;
        this.stubBottom = stubBottom;
    }
}
