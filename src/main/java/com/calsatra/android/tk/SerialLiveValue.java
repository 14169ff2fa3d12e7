/*
 * Routes value delivery and observer registration through the given executor, each as a
 * DispatchTask. On a single-threaded executor both therefore run in submission order. Each task
 * then calls the base-class logic directly. Registration calls dispatch in turn, so an added
 * observer's first value goes through the executor a second time.
 */
package com.calsatra.android.tk;

import java.util.concurrent.Executor;

public class SerialLiveValue<T> extends LiveValue<T> {
    private Executor executor;

    /**
     * One task type serves both operations. isObserve picks registration; otherwise it delivers
     * the stored value and version.
     */
    private class DispatchTask implements Runnable {
        private final boolean activeFlag;
        private final boolean isObserve;
        private final Observer2<T> observer;
        private final Object value;
        private final int version;

        public DispatchTask(Observer2<T> observer2, Object value2, int version2, boolean activeFlag2, boolean isObserve2) {
            this.observer = observer2;
            this.value = value2;
            this.version = version2;
            this.activeFlag = activeFlag2;
            this.isObserve = isObserve2;
        }

        @Override
        public void run() {
            if (this.isObserve) {
                SerialLiveValue.this.addObserverDirect(this.observer, this.activeFlag);
            } else {
                SerialLiveValue.this.dispatchDirect(this.observer, this.value, this.version);
            }
        }
    }

    public SerialLiveValue(Executor executor2) {
        this.executor = executor2;
    }

    @Override
    protected void dispatch(Observer2<T> observer, Object value, int version) {
        this.executor.execute(new DispatchTask(observer, value, version, false, false));
    }

    @Override
    protected synchronized void observeInternal(Observer2<T> observer, boolean activeFlag) {
        // A registration task ignores value and version, so null and 0 are placeholders.
        // activeFlag is passed on as addObserver's weak flag.
        this.executor.execute(new DispatchTask(observer, null, 0, activeFlag, true));
    }

    protected void dispatchDirect(Observer2<T> observer, Object value, int version) {
        notifyObserver(observer, value, version);
    }

    protected void addObserverDirect(Observer2<T> observer, boolean activeFlag) {
        addObserver(observer, activeFlag);
    }
}
