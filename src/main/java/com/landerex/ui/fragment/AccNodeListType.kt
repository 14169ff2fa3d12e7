/*
 * Captures the generic type List<AccNodeBean> so Gson can deserialize JSON node lists into typed
 * beans.
 */
package com.landerex.ui.fragment

import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean

class AccNodeListType : TypeToken<List<AccNodeBean>>()
