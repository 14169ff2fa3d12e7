/*
 * Holds four views of a host screen (a FrameLayout, a FragmentContainerView, a GifView and a
 * TextView) as final public fields, which a subclass sets once through the constructor.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.cunoraz.gifview.library.GifView;

public abstract class FragmentHostBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerFrame;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final GifView loadingGif;

  @NonNull
  public final TextView messageText;

  /**
   * Parameters follow the field declaration order; _localFieldCount goes to ViewDataBinding
   * unchanged.
   */
  protected FragmentHostBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerFrame, FragmentContainerView fragmentContainer, GifView loadingGif,
      TextView messageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerFrame = containerFrame;
    this.fragmentContainer = fragmentContainer;
    this.loadingGif = loadingGif;
    this.messageText = messageText;
  }
}
