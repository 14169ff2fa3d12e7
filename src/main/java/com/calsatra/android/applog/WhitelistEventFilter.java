/*
 * Event filter that accepts an event only if its name is in the set the base class holds, with
 * membership as the only test.
 */
package com.calsatra.android.applog;

import java.util.HashMap;
import java.util.HashSet;

public final class WhitelistEventFilter extends BaseEventFilter {
    public WhitelistEventFilter(HashSet<String> events, HashMap<String, HashSet<String>> eventParams) {
        super(events, eventParams);
    }

    @Override
    public final boolean isEventAllowed(String event) {
        // A name that is not in the set is rejected, so an empty set rejects every event.
        return this.eventSet.contains(event);
    }

    @Override
    public final boolean isInSet(HashSet<String> set, String value) {
        return set.contains(value);
    }
}
