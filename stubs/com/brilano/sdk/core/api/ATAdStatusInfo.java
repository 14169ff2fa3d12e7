// Stand-in for TopOn's ad status (see com.brilano.sdk.core.api.ATSDK).
package com.brilano.sdk.core.api;

public class ATAdStatusInfo {
    private final boolean ready;
    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(boolean ready, ATAdInfo topAdInfo) { this.ready = ready; this.topAdInfo = topAdInfo; }

    public boolean isReady() { return ready; }
    public ATAdInfo getATTopAdInfo() { return topAdInfo; }

    @Override
    public String toString() { return "ATAdStatusInfo(ready=" + ready + ")"; }
}
