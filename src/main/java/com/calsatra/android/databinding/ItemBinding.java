/*
 * Abstract binding for an item detail screen that exposes twenty-three views as public final
 * fields plus one bindable ConnectionReportViewModel variable. A concrete subclass such as
 * ItemDetailBinding builds the views from its mapped array and passes them through the protected
 * constructor. It also implements setItem to store the model. Callers set the model either
 * directly through setItem or by id through the subclass's setVariable.
 */
package com.calsatra.android.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.viewmodel3.ConnectionReportViewModel;

public abstract class ItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageBack;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final ImageView imageLogo;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameMiddle;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final CardView cardContent;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final ConstraintLayout layoutBody;

  @NonNull
  public final ImageView imageArrow;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final TextView textSubtitle;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView textPrice;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final TextView textValue;

  @NonNull
  public final TextView textNote;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final TextView textFooter;

  @Bindable
  protected ConnectionReportViewModel item;

  /**
   * Stores each view exactly as passed. Subclasses must match this parameter order: several
   * parameters share a type, such as the five ImageViews and four FrameLayout or View slots, so a
   * swapped argument still compiles but puts the wrong view in the field.
   */
  protected ItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageBack, ConstraintLayout headerLayout, ImageView imageLogo,
      FrameLayout frameTop, FrameLayout frameMiddle, FrameLayout frameBottom, CardView cardContent,
      TextView textTitle, ConstraintLayout layoutBody, ImageView imageArrow, ImageView imageBadge,
      LinearLayout layoutActions, ImageView imageIcon, View dividerTop, TextView textSubtitle,
      TextView textDescription, Toolbar toolbar, TextView textPrice, TextView textLabel,
      TextView textValue, TextView textNote, View dividerBottom, TextView textFooter) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageBack = imageBack;
    this.headerLayout = headerLayout;
    this.imageLogo = imageLogo;
    this.frameTop = frameTop;
    this.frameMiddle = frameMiddle;
    this.frameBottom = frameBottom;
    this.cardContent = cardContent;
    this.textTitle = textTitle;
    this.layoutBody = layoutBody;
    this.imageArrow = imageArrow;
    this.imageBadge = imageBadge;
    this.layoutActions = layoutActions;
    this.imageIcon = imageIcon;
    this.dividerTop = dividerTop;
    this.textSubtitle = textSubtitle;
    this.textDescription = textDescription;
    this.toolbar = toolbar;
    this.textPrice = textPrice;
    this.textLabel = textLabel;
    this.textValue = textValue;
    this.textNote = textNote;
    this.dividerBottom = dividerBottom;
    this.textFooter = textFooter;
  }

  /**
   * Takes a nullable model; ItemDetailBinding's version assigns it to the item field.
   */
  public abstract void setItem(@Nullable ConnectionReportViewModel item);
}
