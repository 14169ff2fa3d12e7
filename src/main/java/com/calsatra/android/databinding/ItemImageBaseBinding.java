/*
 * Holds two image references and one text reference, each set once by the constructor, for a
 * subclass that maps them from its inflated layout.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemImageBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final TextView labelText;

    /**
     * Both images share a type, so passing them swapped still compiles.
     */
    protected ItemImageBaseBinding(Object object, View view, int n, ImageView imageView, ImageView imageView2, TextView textView) {
        super(object, view, n);
        this.iconLeft = imageView;
        this.iconRight = imageView2;
        this.labelText = textView;
    }
}
