/*
 * Receives the JSON body that MyResponseListener forwards for each non-null response.
 */
package com.fenvoro.tourist.utils;

import org.json.JSONObject;

public interface VolleyCallback {
    void onResponse(JSONObject response);
}
