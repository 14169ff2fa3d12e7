/*
 * Turns a layout resource id plus the tag on an inflated root view into the matching
 * ViewDataBinding object, and answers the reverse and helper lookups that the data binding library
 * asks of a module mapper. getDataBinder first translates the R.layout value into a small internal
 * number through INTERNAL_LAYOUT_ID_LOOKUP. A switch on that number then compares the view's tag
 * with fixed strings to choose the binding class, and numbers from 51 up are handed to
 * internalGetViewDataBinder1. getLayoutId goes the other way, from a tag string to an R.layout
 * value, through InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup. All three
 * tables are static and filled once by static initializers, the two inner holders only when first
 * touched, and afterwards they are only read.
 */
package com.calsatra.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calsatra.android.databinding.CheckRowBindingImpl;
import com.calsatra.android.databinding.PanelBindingImpl;
import com.calsatra.android.databinding.RelativeListBindingImpl;
import com.calsatra.android.databinding.FrameRowBindingImpl;
import com.calsatra.android.databinding.ConstraintListBindingImpl;
import com.calsatra.android.databinding.CardBindingImpl;
import com.calsatra.android.databinding.AppInfoBinding;
import com.calsatra.android.databinding.FragmentGifBinding;
import com.calsatra.android.databinding.DialogBinding;
import com.calsatra.android.databinding.VipBinding;
import com.calsatra.android.databinding.ItemImageBinding;
import com.calsatra.android.databinding.SettingsBinding;
import com.calsatra.android.databinding.DialogCloseBinding;
import com.calsatra.android.databinding.FrameTitleBinding;
import com.calsatra.android.databinding.MainActivityBinding;
import com.calsatra.android.databinding.CardItemBinding;
import com.calsatra.android.databinding.ImageListItemBinding;
import com.calsatra.android.databinding.DialogAdBinding;
import com.calsatra.android.databinding.SettingsPanelBinding;
import com.calsatra.android.databinding.BannerBinding;
import com.calsatra.android.databinding.BannerFragmentBinding;
import com.calsatra.android.databinding.ConstraintItemBinding;
import com.calsatra.android.databinding.ToolbarRecyclerBinding;
import com.calsatra.android.databinding.StubFrameBinding;
import com.calsatra.android.databinding.TabPagerBinding;
import com.calsatra.android.databinding.StatusPanelBinding;
import com.calsatra.android.databinding.CardSimpleBinding;
import com.calsatra.android.databinding.ItemDetailBinding;
import com.calsatra.android.databinding.StubFrameDetailBinding;
import com.calsatra.android.databinding.ConstraintPanelBinding;
import com.calsatra.android.databinding.FrgAccountPageBinding;
import com.calsatra.android.databinding.LayoutVipSelectionsBinding;
import com.calsatra.android.databinding.StubVipDescriptionFaBinding;
import com.calsatra.android.databinding.ActivityInterstitialLoaddingBinding;
import com.calsatra.android.databinding.DialogEkBoostSpeedBinding;
import com.calsatra.android.databinding.FrgAccountPageJaBinding;
import com.calsatra.android.databinding.FrgAccountPageKmBinding;
import com.calsatra.android.databinding.LayoutVipSelectionsDvBinding;
import com.calsatra.android.databinding.StubVipDescriptionGsBinding;
import com.calsatra.android.databinding.NavigationDrawerBinding;
import com.calsatra.android.databinding.StatusCardBinding;
import com.calsatra.android.databinding.ConnectionPanelBinding;
import com.calsatra.android.databinding.SpeedPanelBinding;
import com.calsatra.android.databinding.ConnectActivityBinding;
import com.calsatra.android.databinding.ImageOverlayBinding;
import com.calsatra.android.databinding.TextPairBinding;
import com.calsatra.android.databinding.ListItemBinding;
import com.calsatra.android.databinding.LinearTextBinding;
import com.calsatra.android.databinding.FrameTextBinding;
import com.calsatra.android.databinding.ConstraintPageBinding;
import com.calsatra.android.databinding.CompactLinearBinding;
import com.calsatra.android.databinding.BannerRelativeBinding;
import com.calsatra.android.databinding.FrameLinearBinding;
import com.calsatra.android.databinding.ScrollConstraintBinding;
import com.calsatra.android.databinding.CompactLinearStubBinding;
import com.calsatra.android.databinding.GifLayoutBinding;
import com.calsatra.android.databinding.FrameLayoutBinding;
import com.calsatra.android.databinding.ScrollFormBinding;
import com.calsatra.android.databinding.InfoPanelBinding;
import com.calsatra.android.databinding.EditFormBinding;
import com.calsatra.android.databinding.FrameContentBinding;
import com.calsatra.android.databinding.LinearSummaryBinding;
import com.calsatra.android.databinding.FragmentMainBindingImpl;
import com.calsatra.android.databinding.LayoutNodeBannerBindingImpl;
import com.calsatra.android.databinding.ItemRowBaseBindingImpl;
import com.calsatra.android.databinding.ItemBaseBindingImpl;
import com.calsatra.android.databinding.ConstraintStubBaseBindingImpl;
import com.calsatra.android.databinding.HighlightBaseBindingImpl;
import com.calsatra.android.databinding.SelectServerLocationLayoutBindingImpl;
import com.calsatra.android.databinding.ItemGuideBackgroundBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's layout resource ids and root-view tags to binding instances. Each layout with
 * bindings gets a small internal number from 1 to 59 that is used only inside this class. The
 * R.layout values are not dense, so they are translated through INTERNAL_LAYOUT_ID_LOOKUP before
 * switching. The internal numbers follow the layout names in sorted order. Inserting a layout
 * renumbers the ones after it, which is fine as long as the constants, the lookup, both switches
 * and the split at 50 change together.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 rather than 0. INTERNAL_LAYOUT_ID_LOOKUP.get yields 0 for a layout
   * it does not hold, and getDataBinder treats any value that is not above 0 as a layout this
   * mapper does not bind.
   */
  private static final int LAYOUT_ACCOUNTDIALOGTIKTOKTIPS = 1;

  private static final int LAYOUT_ACTIVITYABOUTOS = 2;

  private static final int LAYOUT_ACTIVITYADVANCEFEATURE = 3;

  private static final int LAYOUT_ACTIVITYAPPEARANCE = 4;

  private static final int LAYOUT_ACTIVITYCONNECTIONREPORT = 5;

  /**
   * Only the table in the static block ties this number to a resource id. The switches test the
   * internal number alone, so a case label never depends on an R.layout value.
   */
  private static final int LAYOUT_ACTIVITYCONNECTIONREPORT2 = 6;

  private static final int LAYOUT_ACTIVITYINTERSTITIALLOADDING2 = 7;

  private static final int LAYOUT_ACTIVITYMAINCONTAINER = 8;

  private static final int LAYOUT_ACTIVITYMAINOS = 9;

  private static final int LAYOUT_ACTIVITYMANAGESUBSCRIPTION = 10;

  private static final int LAYOUT_ACTIVITYPAGEGUIDE = 11;

  private static final int LAYOUT_ACTIVITYPAYSUCCESS = 12;

  private static final int LAYOUT_ACTIVITYREQUESTSERVERS = 13;

  private static final int LAYOUT_ACTIVITYSETTINGSOS = 14;

  private static final int LAYOUT_ACTIVITYSPLASH = 15;

  private static final int LAYOUT_DIALOGBOTTOM = 16;

  private static final int LAYOUT_DIALOGBOTTOMGQ1 = 17;

  private static final int LAYOUT_DIALOGBOTTOMGQ2 = 18;

  private static final int LAYOUT_DIALOGBOTTOMHM = 19;

  private static final int LAYOUT_DIALOGEKBOOSTSPEED = 20;

  private static final int LAYOUT_DIALOGFREECONNECTION = 21;

  private static final int LAYOUT_DIALOGHASNOLEFTTIME = 22;

  private static final int LAYOUT_DIALOGHIGHSPEEDMODETIPS = 23;

  private static final int LAYOUT_DIALOGPRIVATEBROWSER = 24;

  private static final int LAYOUT_DIALOGSERVERSLOWPAY = 25;

  private static final int LAYOUT_DIALOGSURVEYREWARD = 26;

  private static final int LAYOUT_DIALOGVIDEOLOADFAILED = 27;

  private static final int LAYOUT_DIALOGVIPEXPIRED = 28;

  private static final int LAYOUT_DIALOGVPNDIALOGTIPS = 29;

  private static final int LAYOUT_FRAGMENTFEEDBACK = 30;

  private static final int LAYOUT_FRAGMENTMAINRADAR = 31;

  /**
   * One internal number serves five resource variants of frg_account_page: the default folder plus
   * km, ja, fr and ru. They share one R.layout value, so only the tag on the root view tells them
   * apart.
   */
  private static final int LAYOUT_FRGACCOUNTPAGE = 32;

  private static final int LAYOUT_ITEMGUIDETEXT = 33;

  private static final int LAYOUT_LAYOUT3DAYFREEPAY = 34;

  private static final int LAYOUT_LAYOUT3DAYFREEPAYHN1 = 35;

  private static final int LAYOUT_LAYOUT3DAYFREEPAYHN2 = 36;

  private static final int LAYOUT_LAYOUTFEEDBACKBAD = 37;

  private static final int LAYOUT_LAYOUTFEEDBACKANDSUPPORT = 38;

  private static final int LAYOUT_LAYOUTGETVIP = 39;

  private static final int LAYOUT_LAYOUTLOCATIONSANDVIP = 40;

  /**
   * Like LAYOUT_FRGACCOUNTPAGE, this number covers more than one resource folder: the default
   * layout and a ru variant, each bound to its own class.
   */
  private static final int LAYOUT_LAYOUTVIPBANNER = 41;

  private static final int LAYOUT_LAYOUTVIPFEATURE = 42;

  private static final int LAYOUT_LAYOUTVIPSELECTIONS = 43;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSDV = 44;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSEA = 45;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSEH = 46;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSFA = 47;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSFAFREETRAIL = 48;

  private static final int LAYOUT_LAYOUTVIPSELECTIONSMST = 49;

  /**
   * The highest number handled by the first switch in getDataBinder. For 50, (50 - 1) / 50 is 0,
   * so this layout could never reach the second method if its case were dropped.
   */
  private static final int LAYOUT_LAYOUTVIPSELECTIONSRADAR = 50;

  /**
   * The first number routed to internalGetViewDataBinder1: (51 - 1) / 50 is exactly 1.
   */
  private static final int LAYOUT_LAYOUTVIPSELECTIONSRADARFREETRAIL = 51;

  private static final int LAYOUT_SERVERITEM = 52;

  private static final int LAYOUT_STUBLLCOUNTRY = 53;

  private static final int LAYOUT_STUBLLCOUNTRYEO = 54;

  private static final int LAYOUT_STUBLLCOUNTRYFREE = 55;

  private static final int LAYOUT_STUBVIPDESCRIPTIONFA = 56;

  private static final int LAYOUT_STUBVIPDESCRIPTIONGS = 57;

  /**
   * From 58 on, the numbers follow the end of the earlier list rather than the sorted order of the
   * names. By name, fragment_main would otherwise sit next to fragment_main_radar, and item_base
   * near item_guide_text.
   */
  private static final int LAYOUT_FRAGMENTMAIN = 58;

  private static final int LAYOUT_LAYOUTNODEBANNER = 59;

  private static final int LAYOUT_ITEMROWBASE = 60;

  private static final int LAYOUT_ITEMBASE = 61;

  private static final int LAYOUT_CONSTRAINTSTUBBASE = 62;

  private static final int LAYOUT_HIGHLIGHTBASE = 63;

  private static final int LAYOUT_SELECTSERVERLOCATIONLAYOUT = 64;

  /**
   * The highest internal number in use. (65 - 1) / 50 is 1, so it reaches the second method. A
   * number of 101 or more would give 2 and make getDataBinder return null without trying either
   * switch.
   */
  private static final int LAYOUT_ITEMGUIDEBACKGROUND = 65;

  /**
   * Keyed by R.layout value, with the internal number as the value. A SparseIntArray is used
   * because resource ids are large, scattered ints that would be wasteful as array indexes.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(57);

  static {
    // The static block runs once when the class is initialised, before any getDataBinder call can
    // read the table. A layout left out here gets 0 from the lookup and yields null even if a
    // switch case exists for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.account_dialog_tiktok_tips, LAYOUT_ACCOUNTDIALOGTIKTOKTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_about_os, LAYOUT_ACTIVITYABOUTOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_advance_feature, LAYOUT_ACTIVITYADVANCEFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_appearance, LAYOUT_ACTIVITYAPPEARANCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_connection_report, LAYOUT_ACTIVITYCONNECTIONREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_connection_report2, LAYOUT_ACTIVITYCONNECTIONREPORT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_interstitial_loadding2, LAYOUT_ACTIVITYINTERSTITIALLOADDING2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_main_container, LAYOUT_ACTIVITYMAINCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_main_os, LAYOUT_ACTIVITYMAINOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_manage_subscription, LAYOUT_ACTIVITYMANAGESUBSCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_page_guide, LAYOUT_ACTIVITYPAGEGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_pay_success, LAYOUT_ACTIVITYPAYSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_request_servers, LAYOUT_ACTIVITYREQUESTSERVERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_settings_os, LAYOUT_ACTIVITYSETTINGSOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_bottom, LAYOUT_DIALOGBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_bottom_gq1, LAYOUT_DIALOGBOTTOMGQ1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_bottom_gq2, LAYOUT_DIALOGBOTTOMGQ2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_bottom_hm, LAYOUT_DIALOGBOTTOMHM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_ek_boost_speed, LAYOUT_DIALOGEKBOOSTSPEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_free_connection, LAYOUT_DIALOGFREECONNECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_has_no_left_time, LAYOUT_DIALOGHASNOLEFTTIME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_high_speed_mode_tips, LAYOUT_DIALOGHIGHSPEEDMODETIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_private_browser, LAYOUT_DIALOGPRIVATEBROWSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_server_slow_pay, LAYOUT_DIALOGSERVERSLOWPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_survey_reward, LAYOUT_DIALOGSURVEYREWARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_video_load_failed, LAYOUT_DIALOGVIDEOLOADFAILED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_vip_expired, LAYOUT_DIALOGVIPEXPIRED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.dialog_vpn_dialog_tips, LAYOUT_DIALOGVPNDIALOGTIPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.fragment_feedback, LAYOUT_FRAGMENTFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.fragment_main_radar, LAYOUT_FRAGMENTMAINRADAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.frg_account_page, LAYOUT_FRGACCOUNTPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.item_guide_text, LAYOUT_ITEMGUIDETEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_3_day_free_pay, LAYOUT_LAYOUT3DAYFREEPAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_3_day_free_pay_hn1, LAYOUT_LAYOUT3DAYFREEPAYHN1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_3_day_free_pay_hn2, LAYOUT_LAYOUT3DAYFREEPAYHN2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_feed_back_bad, LAYOUT_LAYOUTFEEDBACKBAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_feedback_and_support, LAYOUT_LAYOUTFEEDBACKANDSUPPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_get_vip, LAYOUT_LAYOUTGETVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_locations_and_vip, LAYOUT_LAYOUTLOCATIONSANDVIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_banner, LAYOUT_LAYOUTVIPBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_feature, LAYOUT_LAYOUTVIPFEATURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections, LAYOUT_LAYOUTVIPSELECTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_dv, LAYOUT_LAYOUTVIPSELECTIONSDV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_ea, LAYOUT_LAYOUTVIPSELECTIONSEA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_eh, LAYOUT_LAYOUTVIPSELECTIONSEH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_fa, LAYOUT_LAYOUTVIPSELECTIONSFA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_fa_free_trail, LAYOUT_LAYOUTVIPSELECTIONSFAFREETRAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_mst, LAYOUT_LAYOUTVIPSELECTIONSMST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_radar, LAYOUT_LAYOUTVIPSELECTIONSRADAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_vip_selections_radar_free_trail, LAYOUT_LAYOUTVIPSELECTIONSRADARFREETRAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.server_item, LAYOUT_SERVERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.stub_ll_country, LAYOUT_STUBLLCOUNTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.stub_ll_country_eo, LAYOUT_STUBLLCOUNTRYEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.stub_ll_country_free, LAYOUT_STUBLLCOUNTRYFREE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.stub_vip_description_fa, LAYOUT_STUBVIPDESCRIPTIONFA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.stub_vip_description_gs, LAYOUT_STUBVIPDESCRIPTIONGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.fragment_main, LAYOUT_FRAGMENTMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.layout_node_banner, LAYOUT_LAYOUTNODEBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.item_row_base, LAYOUT_ITEMROWBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.item_base, LAYOUT_ITEMBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.constraint_stub_base, LAYOUT_CONSTRAINTSTUBBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.highlight_base, LAYOUT_HIGHLIGHTBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.select_server_location_layout, LAYOUT_SELECTSERVERLOCATIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.calsatra.android.R.layout.item_guide_background, LAYOUT_ITEMGUIDEBACKGROUND);
  }

  /**
   * Builds the binding for a single root view. It translates the layout id, requires a tag,
   * matches the tag string exactly and constructs the chosen class with the given component and
   * view. Each of the 65 mapped layouts ends in either a new binding or an
   * IllegalArgumentException. Null comes back only for layouts absent from the lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: for R.layout.server_item the lookup gives 52. No case in the first switch matches
    // 52, and (52 - 1) / 50 is 1, so the second method builds an ItemImageBinding. A layout id
    // from another module gives 0, and control goes straight to the final return of null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to this mapper, so views of foreign layouts
      // are never inspected. The tag is typed Object, and the string comparisons below return
      // false for anything that is not an equal String.
      final Object tag = view.getTag();
      // A known layout whose root carries no tag is treated as a hard error rather than as "not
      // mine". Checking here also lets every case and the second method assume the tag is
      // non-null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Internal ids 1 to 50 are handled in this switch, and 51 to 59 fall through to the range
      // check below. A case between 1 and 50 left out of this switch would also fall through.
      // Since (id - 1) / 50 is 0 for it, the method would return null.
      switch(localizedLayoutId) {
        // Each case expects the tag "layout/<name>_0", where the prefix is the resource folder the
        // view was inflated from. The string must match exactly, prefix and suffix included.
        case  LAYOUT_ACCOUNTDIALOGTIKTOKTIPS: {
          // equals is called on the literal rather than on the tag, so a non-String tag simply
          // fails the match instead of raising ClassCastException.
          if ("layout/account_dialog_tiktok_tips_0".equals(tag)) {
            return new CheckRowBindingImpl(component, view);
          }
          // Throwing here, rather than returning null, stops the bind for a known layout whose tag
          // names a different layout or folder. The message carries the received tag for
          // diagnosis.
          throw new IllegalArgumentException("The tag for account_dialog_tiktok_tips is invalid. Received: " + tag);
        }
        // The binding class need not share the layout's name; activity_about_os is bound by
        // AppInfoBinding. Changing which class binds a layout means changing only the constructor
        // in this case.
        case  LAYOUT_ACTIVITYABOUTOS: {
          if ("layout/activity_about_os_0".equals(tag)) {
            return new AppInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_about_os is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADVANCEFEATURE: {
          if ("layout/activity_advance_feature_0".equals(tag)) {
            return new SettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_advance_feature is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPEARANCE: {
          if ("layout/activity_appearance_0".equals(tag)) {
            return new ImageListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_appearance is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONNECTIONREPORT: {
          if ("layout/activity_connection_report_0".equals(tag)) {
            return new ItemDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_connection_report is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCONNECTIONREPORT2: {
          if ("layout/activity_connection_report2_0".equals(tag)) {
            return new ToolbarRecyclerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_connection_report2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINTERSTITIALLOADDING2: {
          if ("layout/activity_interstitial_loadding2_0".equals(tag)) {
            return new ActivityInterstitialLoaddingBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_interstitial_loadding2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINCONTAINER: {
          if ("layout/activity_main_container_0".equals(tag)) {
            return new NavigationDrawerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_container is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINOS: {
          if ("layout/activity_main_os_0".equals(tag)) {
            return new ConnectActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_os is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMANAGESUBSCRIPTION: {
          if ("layout/activity_manage_subscription_0".equals(tag)) {
            return new LinearTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_manage_subscription is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAGEGUIDE: {
          if ("layout/activity_page_guide_0".equals(tag)) {
            return new BannerRelativeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_page_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPAYSUCCESS: {
          if ("layout/activity_pay_success_0".equals(tag)) {
            return new GifLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pay_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREQUESTSERVERS: {
          if ("layout/activity_request_servers_0".equals(tag)) {
            return new EditFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_request_servers is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGSOS: {
          if ("layout/activity_settings_os_0".equals(tag)) {
            return new RelativeListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings_os is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPLASH: {
          if ("layout/activity_splash_0".equals(tag)) {
            return new FragmentGifBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOM: {
          if ("layout/dialog_bottom_0".equals(tag)) {
            return new DialogCloseBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMGQ1: {
          if ("layout/dialog_bottom_gq1_0".equals(tag)) {
            return new DialogAdBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_gq1 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMGQ2: {
          if ("layout/dialog_bottom_gq2_0".equals(tag)) {
            return new StubFrameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_gq2 is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMHM: {
          if ("layout/dialog_bottom_hm_0".equals(tag)) {
            return new StubFrameDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_hm is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGEKBOOSTSPEED: {
          if ("layout/dialog_ek_boost_speed_0".equals(tag)) {
            return new DialogEkBoostSpeedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_ek_boost_speed is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGFREECONNECTION: {
          if ("layout/dialog_free_connection_0".equals(tag)) {
            return new StatusCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_free_connection is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGHASNOLEFTTIME: {
          if ("layout/dialog_has_no_left_time_0".equals(tag)) {
            return new ImageOverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_has_no_left_time is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGHIGHSPEEDMODETIPS: {
          if ("layout/dialog_high_speed_mode_tips_0".equals(tag)) {
            return new FrameTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_high_speed_mode_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPRIVATEBROWSER: {
          if ("layout/dialog_private_browser_0".equals(tag)) {
            return new FrameLinearBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_private_browser is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSERVERSLOWPAY: {
          if ("layout/dialog_server_slow_pay_0".equals(tag)) {
            return new FrameLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_server_slow_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSURVEYREWARD: {
          if ("layout/dialog_survey_reward_0".equals(tag)) {
            return new FrameContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_survey_reward is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVIDEOLOADFAILED: {
          if ("layout/dialog_video_load_failed_0".equals(tag)) {
            return new FrameRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_video_load_failed is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVIPEXPIRED: {
          if ("layout/dialog_vip_expired_0".equals(tag)) {
            return new DialogBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vip_expired is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVPNDIALOGTIPS: {
          if ("layout/dialog_vpn_dialog_tips_0".equals(tag)) {
            return new FrameTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vpn_dialog_tips is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDBACK: {
          if ("layout/fragment_feedback_0".equals(tag)) {
            return new SettingsPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMAINRADAR: {
          if ("layout/fragment_main_radar_0".equals(tag)) {
            return new TabPagerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main_radar is invalid. Received: " + tag);
        }
        // The checks for the five folder variants are independent because their tags are distinct,
        // so their order does not matter. For example, a tag of "layout-ja/frg_account_page_0"
        // yields FrgAccountPageJaBinding. A variant folder that is not listed, such as
        // "layout-de/frg_account_page_0", falls through to the throw.
        case  LAYOUT_FRGACCOUNTPAGE: {
          if ("layout-km/frg_account_page_0".equals(tag)) {
            return new FrgAccountPageKmBinding(component, view);
          }
          if ("layout/frg_account_page_0".equals(tag)) {
            return new FrgAccountPageBinding(component, view);
          }
          if ("layout-ja/frg_account_page_0".equals(tag)) {
            return new FrgAccountPageJaBinding(component, view);
          }
          if ("layout-fr/frg_account_page_0".equals(tag)) {
            // The fr variant of frg_account_page is bound by ConstraintPanelBinding and the ru
            // variant by ConnectionPanelBinding, not by classes named after the layout.
            return new ConstraintPanelBinding(component, view);
          }
          if ("layout-ru/frg_account_page_0".equals(tag)) {
            return new ConnectionPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for frg_account_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGUIDETEXT: {
          if ("layout/item_guide_text_0".equals(tag)) {
            return new TextPairBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_guide_text is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUT3DAYFREEPAY: {
          if ("layout/layout_3_day_free_pay_0".equals(tag)) {
            return new ConstraintPageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_3_day_free_pay is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUT3DAYFREEPAYHN1: {
          if ("layout/layout_3_day_free_pay_hn1_0".equals(tag)) {
            return new ScrollConstraintBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_3_day_free_pay_hn1 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUT3DAYFREEPAYHN2: {
          if ("layout/layout_3_day_free_pay_hn2_0".equals(tag)) {
            return new ScrollFormBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_3_day_free_pay_hn2 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFEEDBACKBAD: {
          if ("layout/layout_feed_back_bad_0".equals(tag)) {
            return new LinearSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_feed_back_bad is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFEEDBACKANDSUPPORT: {
          if ("layout/layout_feedback_and_support_0".equals(tag)) {
            return new ConstraintListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_feedback_and_support is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTGETVIP: {
          if ("layout/layout_get_vip_0".equals(tag)) {
            return new VipBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_get_vip is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTLOCATIONSANDVIP: {
          if ("layout/layout_locations_and_vip_0".equals(tag)) {
            return new MainActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_locations_and_vip is invalid. Received: " + tag);
        }
        // The default layout_vip_banner tag maps to BannerBinding and the ru folder's tag to
        // BannerFragmentBinding. A variant added for another folder needs its own check here as
        // well as a key in InnerLayoutIdLookup.
        case  LAYOUT_LAYOUTVIPBANNER: {
          if ("layout/layout_vip_banner_0".equals(tag)) {
            return new BannerBinding(component, view);
          }
          if ("layout-ru/layout_vip_banner_0".equals(tag)) {
            return new BannerFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPFEATURE: {
          if ("layout/layout_vip_feature_0".equals(tag)) {
            return new StatusPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_feature is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONS: {
          if ("layout/layout_vip_selections_0".equals(tag)) {
            return new LayoutVipSelectionsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSDV: {
          if ("layout/layout_vip_selections_dv_0".equals(tag)) {
            return new LayoutVipSelectionsDvBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_dv is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSEA: {
          if ("layout/layout_vip_selections_ea_0".equals(tag)) {
            return new SpeedPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_ea is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSEH: {
          if ("layout/layout_vip_selections_eh_0".equals(tag)) {
            return new ListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_eh is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSFA: {
          if ("layout/layout_vip_selections_fa_0".equals(tag)) {
            return new CompactLinearBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_fa is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSFAFREETRAIL: {
          if ("layout/layout_vip_selections_fa_free_trail_0".equals(tag)) {
            return new CompactLinearStubBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_fa_free_trail is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTVIPSELECTIONSMST: {
          if ("layout/layout_vip_selections_mst_0".equals(tag)) {
            return new InfoPanelBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_mst is invalid. Received: " + tag);
        }
        // Last case of the first switch (internal number 50). Like every case above it, it always
        // returns or throws, so control reaches the range check below only for numbers with no
        // case here.
        case  LAYOUT_LAYOUTVIPSELECTIONSRADAR: {
          if ("layout/layout_vip_selections_radar_0".equals(tag)) {
            return new PanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_vip_selections_radar is invalid. Received: " + tag);
        }
      }
      // Layouts past the first 50 are bound by the second lookup method.
      if ((localizedLayoutId - 1) / 50 == 1) {
        // The tag already fetched and null-checked is passed along, so the second method neither
        // reads the view's tag again nor repeats the null check.
        return internalGetViewDataBinder1(component, view, localizedLayoutId, tag);
      }
    }
    // Reached when the layout is not in INTERNAL_LAYOUT_ID_LOOKUP, or when the internal number is
    // above 100, which no constant is.
    return null;
  }

  /**
   * Second block of the dispatch, covering internal ids 51 to 59 with the same tag rules as the
   * first block. The caller has already rejected a null tag, so it is not checked again here.
   */
  private  ViewDataBinding internalGetViewDataBinder1(DataBindingComponent component, View view,
      int internalId, Object tag) {
    // Every case here, like those in the first switch, either returns a binding or throws
    // IllegalArgumentException, so null comes back only when no case matches.
    switch(internalId) {
      // Internal number 51, the first one the range check in getDataBinder sends here.
      case  LAYOUT_LAYOUTVIPSELECTIONSRADARFREETRAIL: {
        if ("layout/layout_vip_selections_radar_free_trail_0".equals(tag)) {
          return new CardBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_vip_selections_radar_free_trail is invalid. Received: " + tag);
      }
      // server_item is bound by ItemImageBinding. The class name does not follow the layout name,
      // so it matches only through this case.
      case  LAYOUT_SERVERITEM: {
        if ("layout/server_item_0".equals(tag)) {
          return new ItemImageBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for server_item is invalid. Received: " + tag);
      }
      case  LAYOUT_STUBLLCOUNTRY: {
        if ("layout/stub_ll_country_0".equals(tag)) {
          return new CardItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for stub_ll_country is invalid. Received: " + tag);
      }
      case  LAYOUT_STUBLLCOUNTRYEO: {
        if ("layout/stub_ll_country_eo_0".equals(tag)) {
          return new ConstraintItemBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for stub_ll_country_eo is invalid. Received: " + tag);
      }
      case  LAYOUT_STUBLLCOUNTRYFREE: {
        if ("layout/stub_ll_country_free_0".equals(tag)) {
          return new CardSimpleBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for stub_ll_country_free is invalid. Received: " + tag);
      }
      case  LAYOUT_STUBVIPDESCRIPTIONFA: {
        if ("layout/stub_vip_description_fa_0".equals(tag)) {
          return new StubVipDescriptionFaBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for stub_vip_description_fa is invalid. Received: " + tag);
      }
      case  LAYOUT_STUBVIPDESCRIPTIONGS: {
        if ("layout/stub_vip_description_gs_0".equals(tag)) {
          return new StubVipDescriptionGsBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for stub_vip_description_gs is invalid. Received: " + tag);
      }
      // Internal ids 58 to 62 come after the sorted ones; a layout added later gets 63 and needs a
      // case here.
      case  LAYOUT_FRAGMENTMAIN: {
        // Numbers 58 to 65 use the same one-tag pattern as the sorted block, each with a single
        // default-folder variant.
        if ("layout/fragment_main_0".equals(tag)) {
          return new FragmentMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
      }
      case  LAYOUT_LAYOUTNODEBANNER: {
        if ("layout/layout_node_banner_0".equals(tag)) {
          return new LayoutNodeBannerBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for layout_node_banner is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMROWBASE: {
        if ("layout/item_row_base_0".equals(tag)) {
          return new ItemRowBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_row_base is invalid. Received: " + tag);
      }
      case  LAYOUT_ITEMBASE: {
        if ("layout/item_base_0".equals(tag)) {
          return new ItemBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_base is invalid. Received: " + tag);
      }
      case  LAYOUT_CONSTRAINTSTUBBASE: {
        if ("layout/constraint_stub_base_0".equals(tag)) {
          return new ConstraintStubBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for constraint_stub_base is invalid. Received: " + tag);
      }
      case  LAYOUT_HIGHLIGHTBASE: {
        if ("layout/highlight_base_0".equals(tag)) {
          return new HighlightBaseBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for highlight_base is invalid. Received: " + tag);
      }
      case  LAYOUT_SELECTSERVERLOCATIONLAYOUT: {
        if ("layout/select_server_location_layout_0".equals(tag)) {
          return new SelectServerLocationLayoutBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for select_server_location_layout is invalid. Received: " + tag);
      }
      // Internal number 65, the largest defined, and so the last case any current layout can
      // reach.
      case  LAYOUT_ITEMGUIDEBACKGROUND: {
        if ("layout/item_guide_background_0".equals(tag)) {
          return new ItemGuideBackgroundBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for item_guide_background is invalid. Received: " + tag);
      }
    }
    // Only reached for ids 51 to 100 that have no case here. Today that is 66 to 100, none of
    // which is defined.
    return null;
  }

  /**
   * Multi-root variant of getDataBinder. It returns null for a null or empty array, throws if a
   * mapped layout's first view lacks a tag, and otherwise returns null. No layout of this mapper
   * is bound from an array of views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view method. A layout from elsewhere gives 0 and skips the
    // tag check entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is examined; the tags of any other roots are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returned for every call that does not throw, whether or not the layout is mapped.
    return null;
  }

  /**
   * Reverse lookup from a root view's tag string to its R.layout value, returning 0 for a null or
   * unknown tag. Folder variants collapse: "layout/frg_account_page_0" and
   * "layout-ru/frg_account_page_0" both give R.layout.frg_account_page. getDataBinder then maps
   * that value to 32 and tells the variants apart by tag again.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning early also avoids touching InnerLayoutIdLookup, so a null tag never triggers that
    // holder's static initializer.
    if (tag == null) {
      return 0;
    }
    // The first read of InnerLayoutIdLookup.sKeys initialises the holder class and fills the map.
    // Until a tag is looked up, the map does not exist.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test comes before unboxing; returning the Integer directly for an unknown tag would
    // throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a binding variable id to its name. Only ids 0 and 1 are known. SparseArray.get returns
   * null for any other id, and that null is passed back unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers of other modules whose layouts this one does not cover. Each call builds a
   * new list and new mapper instances, so callers should hold on to the result rather than call
   * this repeatedly.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.base.common.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class for the variable-name table. Its static block runs on the first read of sKeys, so
   * the table is built only if convertBrIdToString is ever called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is named "_all" and id 1 "viewModel". The ids are the keys of the SparseArray, and
      // convertBrIdToString looks them up as given.
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Holder class for the tag-to-layout table, built lazily on first use by getLayoutId. It has 70
   * keys but only 65 distinct values, because several folder variants of a layout share one
   * resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

    static {
      // Each key is the same literal the switches compare against. Renaming a layout or adding a
      // folder variant means changing the key here and the string in the matching case together;
      // otherwise getLayoutId and getDataBinder disagree.
      sKeys.put("layout/account_dialog_tiktok_tips_0", com.calsatra.android.R.layout.account_dialog_tiktok_tips);
      sKeys.put("layout/activity_about_os_0", com.calsatra.android.R.layout.activity_about_os);
      sKeys.put("layout/activity_advance_feature_0", com.calsatra.android.R.layout.activity_advance_feature);
      sKeys.put("layout/activity_appearance_0", com.calsatra.android.R.layout.activity_appearance);
      sKeys.put("layout/activity_connection_report_0", com.calsatra.android.R.layout.activity_connection_report);
      sKeys.put("layout/activity_connection_report2_0", com.calsatra.android.R.layout.activity_connection_report2);
      sKeys.put("layout/activity_interstitial_loadding2_0", com.calsatra.android.R.layout.activity_interstitial_loadding2);
      sKeys.put("layout/activity_main_container_0", com.calsatra.android.R.layout.activity_main_container);
      sKeys.put("layout/activity_main_os_0", com.calsatra.android.R.layout.activity_main_os);
      sKeys.put("layout/activity_manage_subscription_0", com.calsatra.android.R.layout.activity_manage_subscription);
      sKeys.put("layout/activity_page_guide_0", com.calsatra.android.R.layout.activity_page_guide);
      sKeys.put("layout/activity_pay_success_0", com.calsatra.android.R.layout.activity_pay_success);
      sKeys.put("layout/activity_request_servers_0", com.calsatra.android.R.layout.activity_request_servers);
      sKeys.put("layout/activity_settings_os_0", com.calsatra.android.R.layout.activity_settings_os);
      sKeys.put("layout/activity_splash_0", com.calsatra.android.R.layout.activity_splash);
      sKeys.put("layout/dialog_bottom_0", com.calsatra.android.R.layout.dialog_bottom);
      sKeys.put("layout/dialog_bottom_gq1_0", com.calsatra.android.R.layout.dialog_bottom_gq1);
      sKeys.put("layout/dialog_bottom_gq2_0", com.calsatra.android.R.layout.dialog_bottom_gq2);
      sKeys.put("layout/dialog_bottom_hm_0", com.calsatra.android.R.layout.dialog_bottom_hm);
      sKeys.put("layout/dialog_ek_boost_speed_0", com.calsatra.android.R.layout.dialog_ek_boost_speed);
      sKeys.put("layout/dialog_free_connection_0", com.calsatra.android.R.layout.dialog_free_connection);
      sKeys.put("layout/dialog_has_no_left_time_0", com.calsatra.android.R.layout.dialog_has_no_left_time);
      sKeys.put("layout/dialog_high_speed_mode_tips_0", com.calsatra.android.R.layout.dialog_high_speed_mode_tips);
      sKeys.put("layout/dialog_private_browser_0", com.calsatra.android.R.layout.dialog_private_browser);
      sKeys.put("layout/dialog_server_slow_pay_0", com.calsatra.android.R.layout.dialog_server_slow_pay);
      sKeys.put("layout/dialog_survey_reward_0", com.calsatra.android.R.layout.dialog_survey_reward);
      sKeys.put("layout/dialog_video_load_failed_0", com.calsatra.android.R.layout.dialog_video_load_failed);
      sKeys.put("layout/dialog_vip_expired_0", com.calsatra.android.R.layout.dialog_vip_expired);
      sKeys.put("layout/dialog_vpn_dialog_tips_0", com.calsatra.android.R.layout.dialog_vpn_dialog_tips);
      sKeys.put("layout/fragment_feedback_0", com.calsatra.android.R.layout.fragment_feedback);
      sKeys.put("layout/fragment_main_radar_0", com.calsatra.android.R.layout.fragment_main_radar);
      // These five keys all carry the value R.layout.frg_account_page, matching the five tag
      // checks in the LAYOUT_FRGACCOUNTPAGE case.
      sKeys.put("layout-km/frg_account_page_0", com.calsatra.android.R.layout.frg_account_page);
      sKeys.put("layout/frg_account_page_0", com.calsatra.android.R.layout.frg_account_page);
      sKeys.put("layout-ja/frg_account_page_0", com.calsatra.android.R.layout.frg_account_page);
      sKeys.put("layout-fr/frg_account_page_0", com.calsatra.android.R.layout.frg_account_page);
      sKeys.put("layout-ru/frg_account_page_0", com.calsatra.android.R.layout.frg_account_page);
      sKeys.put("layout/item_guide_text_0", com.calsatra.android.R.layout.item_guide_text);
      sKeys.put("layout/layout_3_day_free_pay_0", com.calsatra.android.R.layout.layout_3_day_free_pay);
      sKeys.put("layout/layout_3_day_free_pay_hn1_0", com.calsatra.android.R.layout.layout_3_day_free_pay_hn1);
      sKeys.put("layout/layout_3_day_free_pay_hn2_0", com.calsatra.android.R.layout.layout_3_day_free_pay_hn2);
      sKeys.put("layout/layout_feed_back_bad_0", com.calsatra.android.R.layout.layout_feed_back_bad);
      sKeys.put("layout/layout_feedback_and_support_0", com.calsatra.android.R.layout.layout_feedback_and_support);
      sKeys.put("layout/layout_get_vip_0", com.calsatra.android.R.layout.layout_get_vip);
      sKeys.put("layout/layout_locations_and_vip_0", com.calsatra.android.R.layout.layout_locations_and_vip);
      sKeys.put("layout/layout_vip_banner_0", com.calsatra.android.R.layout.layout_vip_banner);
      // Second key for layout_vip_banner, matching the ru check in its case. Both keys return the
      // same resource id.
      sKeys.put("layout-ru/layout_vip_banner_0", com.calsatra.android.R.layout.layout_vip_banner);
      sKeys.put("layout/layout_vip_feature_0", com.calsatra.android.R.layout.layout_vip_feature);
      sKeys.put("layout/layout_vip_selections_0", com.calsatra.android.R.layout.layout_vip_selections);
      sKeys.put("layout/layout_vip_selections_dv_0", com.calsatra.android.R.layout.layout_vip_selections_dv);
      sKeys.put("layout/layout_vip_selections_ea_0", com.calsatra.android.R.layout.layout_vip_selections_ea);
      sKeys.put("layout/layout_vip_selections_eh_0", com.calsatra.android.R.layout.layout_vip_selections_eh);
      sKeys.put("layout/layout_vip_selections_fa_0", com.calsatra.android.R.layout.layout_vip_selections_fa);
      sKeys.put("layout/layout_vip_selections_fa_free_trail_0", com.calsatra.android.R.layout.layout_vip_selections_fa_free_trail);
      sKeys.put("layout/layout_vip_selections_mst_0", com.calsatra.android.R.layout.layout_vip_selections_mst);
      sKeys.put("layout/layout_vip_selections_radar_0", com.calsatra.android.R.layout.layout_vip_selections_radar);
      sKeys.put("layout/layout_vip_selections_radar_free_trail_0", com.calsatra.android.R.layout.layout_vip_selections_radar_free_trail);
      sKeys.put("layout/server_item_0", com.calsatra.android.R.layout.server_item);
      sKeys.put("layout/stub_ll_country_0", com.calsatra.android.R.layout.stub_ll_country);
      sKeys.put("layout/stub_ll_country_eo_0", com.calsatra.android.R.layout.stub_ll_country_eo);
      sKeys.put("layout/stub_ll_country_free_0", com.calsatra.android.R.layout.stub_ll_country_free);
      sKeys.put("layout/stub_vip_description_fa_0", com.calsatra.android.R.layout.stub_vip_description_fa);
      sKeys.put("layout/stub_vip_description_gs_0", com.calsatra.android.R.layout.stub_vip_description_gs);
      // The last eight keys follow the same order as the internal numbers 58 to 65. A HashMap does
      // not depend on insertion order, so the order only mirrors the constants.
      sKeys.put("layout/fragment_main_0", com.calsatra.android.R.layout.fragment_main);
      sKeys.put("layout/layout_node_banner_0", com.calsatra.android.R.layout.layout_node_banner);
      sKeys.put("layout/item_row_base_0", com.calsatra.android.R.layout.item_row_base);
      sKeys.put("layout/item_base_0", com.calsatra.android.R.layout.item_base);
      sKeys.put("layout/constraint_stub_base_0", com.calsatra.android.R.layout.constraint_stub_base);
      sKeys.put("layout/highlight_base_0", com.calsatra.android.R.layout.highlight_base);
      sKeys.put("layout/select_server_location_layout_0", com.calsatra.android.R.layout.select_server_location_layout);
      sKeys.put("layout/item_guide_background_0", com.calsatra.android.R.layout.item_guide_background);
    }
  }
}
