/*
 * Fans each event and session callback out to every listener in one shared set, calling the same
 * method with the same arguments on each.
 */
package com.calsatra.android.applog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class ListenerDispatcher implements com.calsatra.android.observer.EventObserver, com.calsatra.android.observer.SessionObserver {
    /**
     * The copy-on-write set keeps no duplicates, and each dispatch walks a snapshot, so listeners
     * added or removed during a callback do not disturb the loop in progress.
     */
    public final CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<>();

    @Override
    public final void onEvent(@NonNull String event, @Nullable JSONObject params) {
        // Each element is cast to the interface of the callback being dispatched, so every
        // listener added here has to implement both EventObserver and SessionObserver.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((com.calsatra.android.observer.EventObserver) it.next()).onEvent(event, params);
        }
    }

    @Override
    public final void onPause(JSONObject data) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((com.calsatra.android.observer.SessionObserver) it.next()).onPause(data);
        }
    }

    @Override
    public final void onResume(JSONObject data) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((com.calsatra.android.observer.SessionObserver) it.next()).onResume(data);
        }
    }

    @Override
    public final void onStart(JSONObject data) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((com.calsatra.android.observer.SessionObserver) it.next()).onStart(data);
        }
    }
}
