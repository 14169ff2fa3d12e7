/*
 * Gives Gson the full NodeExtraBean type to use in fromJson.
 */
package com.galtenor.kxqp.gs.util

import com.google.gson.reflect.TypeToken
import com.calsatra.android.bean.NodeExtraBean

internal class NodeExtraTypeToken : TypeToken<NodeExtraBean>()
