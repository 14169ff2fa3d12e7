/*
 * Declares a generic abstract base adapter over the raw RecyclerView adapter type.
 */
package com.calsatra.android.adapter2;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter {
}
