/*
 * Abstract holder for the views of a fragment layout. It extends a base binding whose constructor
 * takes one more view, a TextView. Fourteen final fields cover LinearLayouts, FrameLayouts,
 * ImageViews, TextViews, a ProgressBar, a Toolbar, a ConnectRotateView and a ViewStubProxy. A
 * subclass passes fifteen views to the protected constructor, which forwards the first to the base
 * and stores the rest. There is no binding logic here.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewStubProxy;
import com.landerex.widget.ConnectRotateView;

/** The main fragment's binding; the free-trial button sits in ConnectActivityBaseBinding, which the home helpers take. */
public abstract class FragmentMainBinding extends ConnectActivityBaseBinding {
  @NonNull
  public final LinearLayout buttonPrivateBrowserGr;

  @NonNull
  public final LinearLayout buttonServerGr;

  @NonNull
  public final ConnectRotateView connectButton;

  @NonNull
  public final ProgressBar connectProgressBar;

  @NonNull
  public final FrameLayout flBottomContainer;

  @NonNull
  public final ImageView ivGuide;

  @NonNull
  public final LinearLayout llSpeedGr;

  @NonNull
  public final ImageView rotateViewEoBg;

  @NonNull
  public final FrameLayout snackbarAnchor;

  /**
   * Wraps a ViewStub whose inflated view and binding exist only after inflation, so callers must
   * check before use.
   */
  @NonNull
  public final ViewStubProxy stubNodeBanner;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvStatusEo;

  @NonNull
  public final TextView tvStatusGm;

  @NonNull
  public final TextView tvTimeGr;

  protected FragmentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnFreeTrial, LinearLayout buttonPrivateBrowserGr, LinearLayout buttonServerGr, ConnectRotateView connectButton, ProgressBar connectProgressBar, FrameLayout flBottomContainer, ImageView ivGuide, LinearLayout llSpeedGr, ImageView rotateViewEoBg, FrameLayout snackbarAnchor, ViewStubProxy stubNodeBanner, Toolbar toolbar, TextView tvStatusEo, TextView tvStatusGm, TextView tvTimeGr) {
    // Only the first view argument is forwarded upward; every other one is stored in this class's
    // own fields below.
    super(_bindingComponent, _root, _localFieldCount, btnFreeTrial);
    this.buttonPrivateBrowserGr = buttonPrivateBrowserGr;
    this.buttonServerGr = buttonServerGr;
    this.connectButton = connectButton;
    this.connectProgressBar = connectProgressBar;
    this.flBottomContainer = flBottomContainer;
    this.ivGuide = ivGuide;
    this.llSpeedGr = llSpeedGr;
    this.rotateViewEoBg = rotateViewEoBg;
    this.snackbarAnchor = snackbarAnchor;
    this.stubNodeBanner = stubNodeBanner;
    this.toolbar = toolbar;
    this.tvStatusEo = tvStatusEo;
    this.tvStatusGm = tvStatusGm;
    this.tvTimeGr = tvTimeGr;
  }
}
