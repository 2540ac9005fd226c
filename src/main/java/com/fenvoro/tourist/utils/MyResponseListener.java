/*
 * Adapts a Volley JSON response listener to VolleyCallback and holds the context only weakly, so a
 * pending request does not keep it alive. Responses are logged and forwarded only while that
 * context is still reachable.
 */
package com.fenvoro.tourist.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class MyResponseListener implements Response.Listener<JSONObject> {

    private VolleyCallback mCallback;

    private final WeakReference<Context> activityWeakReference;

    public MyResponseListener(Context activity, VolleyCallback callback) {
        activityWeakReference = new WeakReference<>(activity);
        mCallback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        Context act = activityWeakReference.get();
        if (act != null) {
            // Null responses are skipped, and the callback is not invoked for them.
            if (response != null) {
                Log.d("TT",act.toString()+ "   "+response.toString());
                mCallback.onResponse(response);
            }
        } else {
            // Once the context has been collected, the callback reference is dropped as well, and
            // every later response to this listener is ignored.
            mCallback = null;
        }
    }
}
