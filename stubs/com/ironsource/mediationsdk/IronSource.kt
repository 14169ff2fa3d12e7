// Stand-in for ironSource's mediation SDK (com.ironsource.mediationsdk, not served): no ad network runs
// on this host. loadInterstitial reaches no listener, since the app registers none.
package com.ironsource.mediationsdk

object IronSource {
    @JvmStatic
    fun loadInterstitial() {}
}
