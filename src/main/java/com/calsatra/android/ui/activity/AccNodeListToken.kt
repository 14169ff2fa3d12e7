/*
 * Captures the List<AccNodeBean> generic type so Gson can deserialize node lists.
 */
package com.calsatra.android.ui.activity

import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean

class AccNodeListToken : TypeToken<List<AccNodeBean>>() {

}
