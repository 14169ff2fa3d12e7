/*
 * Builds a JSON snapshot for a developer panel: the app id at the top level and a "config" object
 * with stored preference values, each formatted for display under a readable label.
 */
package com.calsatra.android.applog;

import org.json.JSONObject;

public final class DebugConfigFetcher implements com.calsatra.android.devtools.DevPanel.DataFetcher {
    public final AppConfig config;

    public DebugConfigFetcher(AppConfig appConfig) {
        this.config = appConfig;
    }

    @Override
    public final Object fetch() {
        JSONObject result = new JSONObject();
        JSONObject settings = new JSONObject();
        try {
            result.put("appId", this.config.appInfo.appId);
            // An interval of 0, which is also the default when the key is missing, shows as "--";
            // a stored 30000 shows as "30000ms".
            long sessionInterval = this.config.prefStore.getLong("session_interval", 0L);
            settings.put("后台会话时长", sessionInterval > 0 ? sessionInterval + "ms" : "--");
            long batchInterval = this.config.prefStore.getLong("batch_event_interval", 0L);
            settings.put("事件上报周期", batchInterval > 0 ? batchInterval + "ms" : "--");
            long abInterval = this.config.prefStore.getLong("abtest_fetch_interval", 0L);
            settings.put("AB实验更新周期", abInterval > 0 ? abInterval + "ms" : "--");
            settings.put("全埋点开关", this.config.prefStore.getBoolean("bav_log_collect", false));
            settings.put("AB实验开关", this.config.prefStore.getBoolean("bav_ab_config", false));
            settings.put("实时埋点事件", this.config.prefStore.getString("real_time_events", "[]"));
            long fetchInterval = this.config.prefStore.getLong("fetch_interval", 0L);
            settings.put("服务端配置更新周期", fetchInterval > 0 ? fetchInterval + "ms" : "--");
            // The default of -1 marks the value as unset, while 0 is shown as a real count: 50
            // becomes "50条" and unset becomes "--条".
            int batchSize = this.config.prefStore.getInt("batch_event_size", -1);
            settings.put("事件累计上报数量", (batchSize >= 0 ? Integer.valueOf(batchSize) : "--") + "条");
            settings.put("禁止采集的敏感字段", this.config.prefStore.getString("sensitive_fields", "--"));
            settings.put("服务端黑名单事件", this.config.blacklistEvents);
            // The settings object is attached last, so an exception on any earlier put leaves it
            // out entirely.
            result.put("config", settings);
        } catch (Throwable ignored) {
        }
        // Because every Throwable is swallowed, the caller may get a partial object holding only
        // what was added before the failure.
        return result;
    }
}
