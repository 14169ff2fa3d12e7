// Stand-in for Mintegral's MapWrapper (com.mbridge.msdk, not served): wraps a map.
package com.mbridge.msdk.config.dynamic.binddata.wrapper

class MapWrapper(val map: Map<String, Any?>)
