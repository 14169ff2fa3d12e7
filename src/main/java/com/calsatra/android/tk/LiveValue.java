/*
 * Observable holder with a version counter that starts at -1. setValue bumps the version and sends
 * the value to every registered observer. Each observer's wrapper remembers the last version it
 * received, so it gets each version at most once. A newly added observer is sent the current value
 * if one was ever set. dispatch is the single hook through which both paths deliver, and
 * subclasses override it.
 */
package com.calsatra.android.tk;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calsatra.android.uk.LiveValueLiveData;

import java.util.Map;
import java.util.WeakHashMap;

public class LiveValue<T> {
    // Marks that no value has been set yet.
    private static final Object NOT_SET = new Object();
    /**
     * Weak keys let an observer registered as weak be released once nothing else holds it.
     */
    private final Map<Observer2<T>, ObserverWrapper> observers = new WeakHashMap<>();
    private volatile MutableLiveData<T> readOnlyLiveData;
    /**
     * A sentinel object instead of null lets null be a real set value. getValue reports the unset
     * state as null.
     */
    private Object value = NOT_SET;
    private int version = -1;

    public class ObserverWrapper {
        private int lastVersion;
        private final Observer2<T> observer;
        private boolean weak;

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * A non-weak wrapper holds the observer strongly. That keeps its WeakHashMap key
         * reachable, so the entry stays until removeObserver is called. A weak one holds null, so
         * the entry can vanish once the caller drops the observer.
         */
        public ObserverWrapper(Observer2<T> observer2, boolean isWeak) {
            this.lastVersion = -1;
            if (!isWeak) {
                this.observer = observer2;
            } else {
                this.observer = null;
            }
            this.weak = isWeak;
        }

        public void notifyIfChanged(Observer2<T> observer2, T value, int version) {
            // For example, after setValue twice (versions 0 and 1), an observer added later gets
            // version 1 exactly once, and repeat deliveries of 1 are skipped.
            if (this.lastVersion != version) {
                this.lastVersion = version;
                observer2.onChanged(value);
            }
        }
    }

    private void dispatchAll(int version2) {
        Object value2 = this.value;
        // Nothing is sent before the first setValue.
        if (value2 != NOT_SET) {
            for (Observer2<T> observer : this.observers.keySet()) {
                ObserverWrapper wrapper = this.observers.get(observer);
                if (wrapper != null) {
                    wrapper.notifyIfChanged(observer, (T) value2, version2);
                }
            }
        }
    }

    public final LiveData<T> getLiveData() {
        if (this.readOnlyLiveData == null) {
            // Created on first call and then reused.
            this.readOnlyLiveData = new LiveValueLiveData<>(this, false);
        }
        return this.readOnlyLiveData;
    }

    protected final void addObserver(Observer2<T> observer, boolean weak) {
        // Adding an observer that is already registered does nothing and sends no second delivery.
        if (this.observers.get(observer) == null) {
            ObserverWrapper wrapper = new ObserverWrapper(observer, weak);
            this.observers.put(observer, wrapper);
            // A new wrapper starts at lastVersion -1, so any set value with version 0 or higher is
            // delivered to it.
            dispatch(observer, this.value, this.version);
        }
    }

    protected final void notifyObserver(Observer2<T> observer, Object value2, int version2) {
        // Stores the value even for a single-observer delivery. From addObserver that value is
        // already the current one, so nothing changes.
        this.value = value2;
        if (observer == null) {
            dispatchAll(version2);
        } else if (value2 != NOT_SET) {
            ObserverWrapper wrapper = this.observers.get(observer);
            if (wrapper != null) {
                wrapper.notifyIfChanged(observer, (T) value2, version2);
            }
        }
    }

    public synchronized T getValue() {
        Object obj;
        obj = this.value;
        return obj == NOT_SET ? null : (T) obj;
    }

    public synchronized void observe(Observer2<T> observer, boolean weak) {
        observeInternal(observer, weak);
    }

    public synchronized void removeObserver(Observer2<T> observer) {
        this.observers.remove(observer);
    }

    protected synchronized void dispatch(Observer2<T> observer, Object value2, int version2) {
        notifyObserver(observer, value2, version2);
    }

    protected synchronized void observeInternal(Observer2<T> observer, boolean weak) {
        addObserver(observer, weak);
    }

    public synchronized void setValue(T value2) {
        // Pre-increment makes the first setValue version 0.
        dispatch(null, value2, ++this.version);
    }
}
