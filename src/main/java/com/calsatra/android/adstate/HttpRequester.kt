package com.calsatra.android.adstate

import org.json.JSONObject

/** Simply handle json data http request */
interface HttpRequester {

    /**
     * Make a given http request.
     *
     * @param onSuccess called with ok data json
     * @param onFailure called with error message
     */
    public suspend fun request(headerOptions: Map<String, String>,
                               onSuccess: suspend (data: JSONObject) -> Unit,
                               onFailure: suspend (errMessage: String?) -> Unit)

}
