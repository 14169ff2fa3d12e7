/*
 * Publishes values one at a time, in arrival order. setValue queues the value, and it reaches the
 * parent only when no value is current. remove on the current value clears it and publishes the
 * next queued one.
 */
package com.calsatra.android.tk;

import java.util.LinkedList;

public class LatestValue<T> extends SerialLiveValue<T> {
    private T current;
    private final LinkedList<T> pending;

    public LatestValue() {
        super(AppExecutors.getMainExecutor());
        this.pending = new LinkedList<>();
    }

    private synchronized void enqueue(T value) {
        this.pending.addFirst(value);
        dispatchNext();
    }

    private void dispatchNext() {
        T current2;
        if (this.current == null) {
            // With nothing queued, null becomes current and is published, so the next setValue is
            // shown at once.
            if (this.pending.size() != 0) {
                current2 = this.pending.removeLast();
            } else {
                current2 = null;
            }
            this.current = current2;
            super.setValue(this.current);
        }
    }

    @Override
    public synchronized void setValue(T value) {
        enqueue(value);
    }

    public synchronized boolean remove(T value) {
        if (value == this.current) {
            this.current = null;
            dispatchNext();
            return true;
        }
        return this.pending.remove(value);
    }
}
