package com.calsatra.android.stat;

/** Ids shared by the statistics SDK. */
public class StatConstants {
    /** Fun id (and stat id of the adv ctrl) of StatisticBean rows. */
    public static final int STATISTIC_FUN_ID = 5000;
}
