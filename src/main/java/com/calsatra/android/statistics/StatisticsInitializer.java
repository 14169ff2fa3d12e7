/*
 * Sets up the statistics SDK and attaches common fields to its reports. getInstance lazily creates
 * one shared instance that holds a context. initBasicInfo applies default SDK settings through
 * setDefaultConfig, registers process name, authority, channel and new-user flag, and sets the
 * initialized flag. It then writes identity, device, locale, configuration, VIP and version values
 * as extra common info. Defaults and basic info are set before StatisticsManager.getInstance is
 * first called here, and the extras are added after that call.
 */
package com.calsatra.android.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.android.staticslio.StatisticsManager;
import com.galtenor.kxqp.util.GlobalConfig;
import com.calsatra.android.info.PhoneInfoUser;
import com.calsatra.android.logging.Logger;
import com.calsatra.android.store.DataStore2;
import com.calsatra.android.util.AppVersion;
import com.calsatra.android.ads5.StatisConfig;
import com.calsatra.android.ads5.StatisticsIds;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志统计，单例。
 */
public class StatisticsInitializer {

    /**
     * Set to true in initBasicInfo after basic info is registered. Nothing in this class resets
     * it.
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);
    public static String providerSuffix = ".staticslioprovider";
    public static String defaultVersion = "200";

    private Context appContext;
    public static StatisticsInitializer instance;

    public StatisticsInitializer(Context context) {
        this.appContext = context;
    }

    /**
     * The first caller's context is kept. Later calls return the same instance and ignore the
     * context they pass.
     */
    public static StatisticsInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsInitializer(context);
        }
        return instance;
    }

    public static void setDefaultConfig() {
        Logger.log("StaticSdk", "setDefaultConfig: ");
        StatisticsManager.enableLog(false);
        StatisticsManager.setProductId(5100);
        // A two-day new-user window, which is 172,800,000 ms.
        StatisticsManager.setNewUserValidTime(TimeUnit.DAYS.toMillis(2));
        // Passes a 6000 ms period with a second argument of 2.
        StatisticsManager.setCheckPeriod(TimeUnit.SECONDS.toMillis(6), 2);
        StatisticsManager.saveToFile(false);
        setDefaultUrl(StatisConfig.reportUrl);
    }

    public static void setDefaultUrl(String str) {
        Logger.log("StaticSdk", "setDefaultUrl: ");
        StatisticsManager.setBehaveNewUrl(str);
        Logger.log("StaticSdk", "setDefaultUrl: end");
    }

    public void initBasicInfo(String str, String authority, String channel, int isNew) {
        Logger.log("StaticSdk", "initBasicInfo: mainProcessName = " + str + "\n authority = " + authority + "\n channel = " + channel + "\n isNew = " + isNew);
        // Defaults, including the report URL, are applied on every call before the basic info is
        // registered.
        setDefaultConfig();
        StatisticsManager.initBasicInfo(str, authority, channel, isNew);
        initialized.set(true);
        StatisticsManager.getInstance(this.appContext);
        String uqid = StatisticsIds.getUqid(this.appContext);
        String cqid = StatisticsIds.getCqid(this.appContext);
        Logger.log("StaticSdk", "initBasicInfo: uqId = " + uqid + ", cqId = " + cqid);
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("uqid", uqid);
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("cqid", cqid);
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("brand", PhoneInfoUser.INSTANCE.getBrand());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("manufacturer", PhoneInfoUser.INSTANCE.getManufacturer());
        // ipCountry is written only when the stored value is neither null nor empty, so no blank
        // entry is added.
        String ipCountry = DataStore2.INSTANCE.getActiveIpCountry();
        if (!TextUtils.isEmpty(ipCountry)) {
            StatisticsManager.getInstance(this.appContext).putExtra_common_info("ipCountry", ipCountry);
        }
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("ac_id", PhoneInfoUser.INSTANCE.getAid(this.appContext));
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("ab_group", GlobalConfig.INSTANCE.getConfigJson(this.appContext, false));
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("apply_strategy_id", DataStore2.INSTANCE.getStrategyIds().getValue());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("firebase_country", DataStore2.INSTANCE.getUserInfoFbCountry().getValue());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("campaign_id", DataStore2.INSTANCE.getUserInfoCampaignId().getValue());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("system_country", DataStore2.INSTANCE.getSystemCountry());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("system_language", DataStore2.INSTANCE.getSystemLanguage());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("vipType", DataStore2.INSTANCE.getVipType());
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("vn", AppVersion.getVersionName(this.appContext));
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("vc", AppVersion.getVersionCode(this.appContext));
        // chid and subchid are fixed constants, not taken from the channel argument or the
        // context.
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("chid", 2010022);
        StatisticsManager.getInstance(this.appContext).putExtra_common_info("subchid", 1);
    }
}
