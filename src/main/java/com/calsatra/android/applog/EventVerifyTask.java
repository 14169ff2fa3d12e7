/*
 * Periodic task that re-checks one event name against the event filter and disables verification
 * for that event after repeated consecutive failures.
 */
package com.calsatra.android.applog;

public final class EventVerifyTask extends BaseEventTask {
    /**
     * The single 1000 ms interval matches the value returned by getInterval.
     */
    public static final long[] intervals = {1000};
    public int failCount = 0;
    public final String eventName;

    public EventVerifyTask(EventContext eventContext, String eventName) {
        super(eventContext);
        this.eventName = eventName;
    }

    @Override
    public final boolean checkVerify() {
        // A pass resets the counter to 0 and a failure adds 1, so four failures in a row reach 4
        // and switch verification off.
        this.failCount = this.context.eventFilter.verify(this.eventName, null) ? 0 : this.failCount + 1;
        // Turn verification off after more than three failures in a row
        if (this.failCount > 3) {
            this.context.setEventVerifyEnabled(false, this.eventName);
            return true;
        }
        // Both branches return true, so the result does not report whether verification passed.
        return true;
    }

    @Override
    public final long getInterval() {
        return 1000L;
    }

    @Override
    public final long[] getIntervals() {
        return intervals;
    }

    @Override
    public final String getName() {
        return "RangersEventVerify";
    }

    @Override
    public final void onCancel() {
    }
}
