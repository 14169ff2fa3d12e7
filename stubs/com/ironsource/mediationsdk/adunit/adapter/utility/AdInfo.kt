// Stand-in for ironSource's ad info (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo(val adNetwork: String = "", val revenue: Double = 0.0)
