/*
 * Maps forty-seven string resource names to integer constants, consecutive from 2131886967 to
 * 2131887013 in listed order. The fields hold only IDs, not the text, which lives in the string
 * resource entry named in the trailing comment. The IDs fall into feedback, download notification,
 * reward and splash countdown groups, each occupying a contiguous range. Callers read the
 * constants directly, and the private constructor prevents instances.
 */
package com.android.app.ads.ironsource;

public final class R$string {
    /**
     * The twelve cm_feedback strings span 2131886967 through 2131886978, and the six
     * dialog_content reasons sit at 2131886970 to 2131886975. Values like these are compile-time
     * constants copied into referencing code.
     */
    public static final int mbridge_cm_feedback_btn_text = 2131886967; // string/mbridge_cm_feedback_btn_text
    public static final int mbridge_cm_feedback_dialog_close_close = 2131886968; // string/mbridge_cm_feedback_dialog_close_close
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131886969; // string/mbridge_cm_feedback_dialog_close_submit
    public static final int mbridge_cm_feedback_dialog_content_fraud = 2131886970; // string/mbridge_cm_feedback_dialog_content_fraud
    public static final int mbridge_cm_feedback_dialog_content_misleading = 2131886971; // string/mbridge_cm_feedback_dialog_content_misleading
    public static final int mbridge_cm_feedback_dialog_content_not_play = 2131886972; // string/mbridge_cm_feedback_dialog_content_not_play
    public static final int mbridge_cm_feedback_dialog_content_other = 2131886973; // string/mbridge_cm_feedback_dialog_content_other
    public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131886974; // string/mbridge_cm_feedback_dialog_content_por_violence
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131886975; // string/mbridge_cm_feedback_dialog_content_sound_problems
    public static final int mbridge_cm_feedback_dialog_privacy_des = 2131886976; // string/mbridge_cm_feedback_dialog_privacy_des
    public static final int mbridge_cm_feedback_dialog_submit_notice = 2131886977; // string/mbridge_cm_feedback_dialog_submit_notice
    public static final int mbridge_cm_feedback_dialog_title = 2131886978; // string/mbridge_cm_feedback_dialog_title
    /**
     * The seventeen download_notify strings cover 2131886979 to 2131886995. The prefix_download
     * and prefix_pause entries are adjacent at 2131886991 and 2131886992.
     */
    public static final int mbridge_download_notify_cancel = 2131886979; // string/mbridge_download_notify_cancel
    public static final int mbridge_download_notify_continue = 2131886980; // string/mbridge_download_notify_continue
    public static final int mbridge_download_notify_download_failed = 2131886981; // string/mbridge_download_notify_download_failed
    public static final int mbridge_download_notify_download_finish_to_install = 2131886982; // string/mbridge_download_notify_download_finish_to_install
    public static final int mbridge_download_notify_download_interrupt = 2131886983; // string/mbridge_download_notify_download_interrupt
    public static final int mbridge_download_notify_downloading = 2131886984; // string/mbridge_download_notify_downloading
    public static final int mbridge_download_notify_ins = 2131886985; // string/mbridge_download_notify_ins
    public static final int mbridge_download_notify_ins_progress_des = 2131886986; // string/mbridge_download_notify_ins_progress_des
    public static final int mbridge_download_notify_network_error = 2131886987; // string/mbridge_download_notify_network_error
    public static final int mbridge_download_notify_open = 2131886988; // string/mbridge_download_notify_open
    public static final int mbridge_download_notify_open_progress_des = 2131886989; // string/mbridge_download_notify_open_progress_des
    public static final int mbridge_download_notify_pause = 2131886990; // string/mbridge_download_notify_pause
    public static final int mbridge_download_notify_prefix_download = 2131886991; // string/mbridge_download_notify_prefix_download
    public static final int mbridge_download_notify_prefix_pause = 2131886992; // string/mbridge_download_notify_prefix_pause
    public static final int mbridge_download_notify_start_download = 2131886993; // string/mbridge_download_notify_start_download
    public static final int mbridge_download_notify_update_finish_to_install = 2131886994; // string/mbridge_download_notify_update_finish_to_install
    public static final int mbridge_download_notify_update_package = 2131886995; // string/mbridge_download_notify_update_package
    /**
     * The fifteen reward strings run from 2131886996 to 2131887010. The four dialog entries,
     * close, content, continue and title, are consecutive at 2131886999 to 2131887002.
     */
    public static final int mbridge_reward_appdesc = 2131886996; // string/mbridge_reward_appdesc
    public static final int mbridge_reward_apptitle = 2131886997; // string/mbridge_reward_apptitle
    public static final int mbridge_reward_clickable_cta_btntext = 2131886998; // string/mbridge_reward_clickable_cta_btntext
    public static final int mbridge_reward_dialog_close = 2131886999; // string/mbridge_reward_dialog_close
    public static final int mbridge_reward_dialog_content = 2131887000; // string/mbridge_reward_dialog_content
    public static final int mbridge_reward_dialog_continue = 2131887001; // string/mbridge_reward_dialog_continue
    public static final int mbridge_reward_dialog_title = 2131887002; // string/mbridge_reward_dialog_title
    public static final int mbridge_reward_endcard_ad = 2131887003; // string/mbridge_reward_endcard_ad
    public static final int mbridge_reward_endcard_vast_notice = 2131887004; // string/mbridge_reward_endcard_vast_notice
    public static final int mbridge_reward_heat_count_unit = 2131887005; // string/mbridge_reward_heat_count_unit
    public static final int mbridge_reward_install = 2131887006; // string/mbridge_reward_install
    /**
     * The three reward_time entries, complete, left and left_skip_time, hold 2131887007 to
     * 2131887009. Each is a distinct string and must be chosen by field.
     */
    public static final int mbridge_reward_video_view_reward_time_complete = 2131887007; // string/mbridge_reward_video_view_reward_time_complete
    public static final int mbridge_reward_video_view_reward_time_left = 2131887008; // string/mbridge_reward_video_view_reward_time_left
    public static final int mbridge_reward_video_view_reward_time_left_skip_time = 2131887009; // string/mbridge_reward_video_view_reward_time_left_skip_time
    public static final int mbridge_reward_viewed_text_str = 2131887010; // string/mbridge_reward_viewed_text_str
    /**
     * The three splash countdown strings end the table at 2131887011 to 2131887013. 2131887013
     * minus 2131886967 is 46, which matches forty-seven fields with no gaps.
     */
    public static final int mbridge_splash_count_time_can_skip = 2131887011; // string/mbridge_splash_count_time_can_skip
    public static final int mbridge_splash_count_time_can_skip_not = 2131887012; // string/mbridge_splash_count_time_can_skip_not
    public static final int mbridge_splash_count_time_can_skip_s = 2131887013; // string/mbridge_splash_count_time_can_skip_s

    private R$string() {
    }
}
