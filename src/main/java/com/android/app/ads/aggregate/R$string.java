/*
 * Gives 47 mbridge_ string names consecutive int constants, 2131886967 through 2131887013, each
 * value being 2131886967 plus the name's sorted position; javac inlines these compile-time
 * constants into every class that reads them.
 */
package com.android.app.ads.aggregate;

public final class R$string {
    /**
     * Twelve mbridge_cm_feedback_ entries fill 2131886967 to 2131886978, and the dialog_content_
     * names run fraud, misleading, not_play, other, por_violence, sound_problems in plain
     * alphabetical order.
     */
    public static final int mbridge_cm_feedback_btn_text = 2131886967;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131886968;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131886969;
    public static final int mbridge_cm_feedback_dialog_content_fraud = 2131886970;
    public static final int mbridge_cm_feedback_dialog_content_misleading = 2131886971;
    public static final int mbridge_cm_feedback_dialog_content_not_play = 2131886972;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131886973;
    public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131886974;
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131886975;
    public static final int mbridge_cm_feedback_dialog_privacy_des = 2131886976;
    public static final int mbridge_cm_feedback_dialog_submit_notice = 2131886977;
    public static final int mbridge_cm_feedback_dialog_title = 2131886978;
    /**
     * Seventeen mbridge_download_notify_ entries take 2131886979 to 2131886995;
     * mbridge_download_notify_ins (985) precedes mbridge_download_notify_ins_progress_des (986)
     * because a name sorts ahead of any longer name it prefixes.
     */
    public static final int mbridge_download_notify_cancel = 2131886979;
    public static final int mbridge_download_notify_continue = 2131886980;
    public static final int mbridge_download_notify_download_failed = 2131886981;
    public static final int mbridge_download_notify_download_finish_to_install = 2131886982;
    public static final int mbridge_download_notify_download_interrupt = 2131886983;
    public static final int mbridge_download_notify_downloading = 2131886984;
    public static final int mbridge_download_notify_ins = 2131886985;
    public static final int mbridge_download_notify_ins_progress_des = 2131886986;
    public static final int mbridge_download_notify_network_error = 2131886987;
    /**
     * mbridge_download_notify_open (988) and its _progress_des extension (989) follow the same
     * prefix-first order as the ins pair.
     */
    public static final int mbridge_download_notify_open = 2131886988;
    public static final int mbridge_download_notify_open_progress_des = 2131886989;
    public static final int mbridge_download_notify_pause = 2131886990;
    public static final int mbridge_download_notify_prefix_download = 2131886991;
    public static final int mbridge_download_notify_prefix_pause = 2131886992;
    public static final int mbridge_download_notify_start_download = 2131886993;
    public static final int mbridge_download_notify_update_finish_to_install = 2131886994;
    public static final int mbridge_download_notify_update_package = 2131886995;
    /**
     * Fifteen mbridge_reward_ entries span 2131886996 to 2131887010, with the values crossing from
     * 2131886999 to 2131887000 between dialog_close and dialog_content without a gap.
     */
    public static final int mbridge_reward_appdesc = 2131886996;
    public static final int mbridge_reward_apptitle = 2131886997;
    public static final int mbridge_reward_clickable_cta_btntext = 2131886998;
    public static final int mbridge_reward_dialog_close = 2131886999;
    public static final int mbridge_reward_dialog_content = 2131887000;
    public static final int mbridge_reward_dialog_continue = 2131887001;
    public static final int mbridge_reward_dialog_title = 2131887002;
    public static final int mbridge_reward_endcard_ad = 2131887003;
    public static final int mbridge_reward_endcard_vast_notice = 2131887004;
    public static final int mbridge_reward_heat_count_unit = 2131887005;
    public static final int mbridge_reward_install = 2131887006;
    public static final int mbridge_reward_video_view_reward_time_complete = 2131887007;
    /**
     * mbridge_reward_video_view_reward_time_left (2131887008) comes directly before its _skip_time
     * extension (2131887009).
     */
    public static final int mbridge_reward_video_view_reward_time_left = 2131887008;
    public static final int mbridge_reward_video_view_reward_time_left_skip_time = 2131887009;
    public static final int mbridge_reward_viewed_text_str = 2131887010;
    /**
     * The last three names end the list at 2131887013: can_skip first, then can_skip_not and
     * can_skip_s, ordered by shared prefix and then n before s.
     */
    public static final int mbridge_splash_count_time_can_skip = 2131887011;
    public static final int mbridge_splash_count_time_can_skip_not = 2131887012;
    public static final int mbridge_splash_count_time_can_skip_s = 2131887013;

    private R$string() {
    }
}
