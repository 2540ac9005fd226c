/*
 * Application singleton that holds the logged-in session state, a lazily created Volley request
 * queue and a list of tracked activities, and offers static POST helpers any screen can call.
 * sInstance is set in onCreate, so getInstance, post and the activity helpers depend on onCreate
 * having run first. Credentials are read lazily from the "tour" preferences, with passwords passed
 * through PwdCipher.decrypt, and cached in fields; the setters and exit() change only those cached
 * fields. post builds a JSON POST to HttpConfig.WS_ADDR plus the method name, tags it and queues
 * it. On any failure the listener gets null, and a toast explains the error when its type is
 * recognised.
 */
package com.fenvoro.tourist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.utils.HttpConfig;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.PwdCipher;
import com.fenvoro.tourist.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyApp extends Application {
    /**
     * Default request tag, used when addToRequestQueue gets no tag or an empty one, so
     * cancelPendingRequests(TAG) matches all such requests.
     */
    public static final String TAG = "VolleyPatterns";
    /**
     * Set in onCreate and never cleared; it is null before the framework creates the Application.
     */
    private static MyApp sInstance;
    /**
     * Activities registered through addActivity; the list is null until onCreate creates it.
     */
    private List<Activity> activitys;
    /**
     * alarmIndex, talkIndex and workIndex start at 0 and are set to -1 by exit(); sosIndex changes
     * only through its setter.
     */
    private int alarmIndex;
    private RequestQueue mRequestQueue;
    private String onlineStatus;
    private String pwd;
    private int sosIndex;
    private int talkIndex;
    private String token;
    private String tsn;
    private String tourTsn;
    private String tourPwd;
    private int workIndex;

    public String getTsn() {
        // Null means not loaded yet. The first call reads key "tsn" from the "tour" preferences
        // and caches it, even when that is the empty default. A missing value is therefore cached
        // as "", and later preference writes are not seen until exit() sets the field back to
        // null.
        if (tsn == null) {
            tsn = getSharedPreferences("tour", MODE_PRIVATE).getString("tsn", "");
        }
        return tsn;
    }

    /**
     * Changes only the cached value; nothing in this class writes it to the preferences.
     */
    public void setTsn(String tsn) {
        this.tsn = tsn;
    }

    public String getPwd() {
        // Same lazy load as getTsn, but the stored value is passed through PwdCipher.decrypt
        // before caching. exit() does not reset this field, so it is read from preferences at most
        // once unless setPwd(null) is called.
        if (pwd == null) {
            pwd = PwdCipher.decrypt(getSharedPreferences("tour", MODE_PRIVATE).getString("pwd", ""));
        }
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTourTsn() {
        // Lazy load of key "tourtsn", cached like tsn but not cleared by exit().
        if (tourTsn == null) {
            tourTsn = getSharedPreferences("tour", MODE_PRIVATE).getString("tourtsn", "");
        }
        return tourTsn;
    }

    public void setTourTsn(String tourTsn) {
        this.tourTsn = tourTsn;
    }

    public String getTourPwd() {
        // Lazy load of key "tourpwd", decrypted before caching in the same way as getPwd.
        if (tourPwd == null) {
            tourPwd = PwdCipher.decrypt(getSharedPreferences("tour", MODE_PRIVATE).getString("tourpwd", ""));
        }
        return tourPwd;
    }

    public void setTourPwd(String tourPwd) {
        this.tourPwd = tourPwd;
    }

    /**
     * Not loaded from preferences: it is null until setToken is called in this process.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "[MyApp] onCreate");
        // Must be set before any request or toast helper runs, since post and its error handler
        // call getInstance().
        sInstance = this;
        activitys = new ArrayList<>();
        // Starts crash reporting for the whole process; the third argument is the library's debug
        // flag, which is off here.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * synchronized only guards the read; the method returns null if called before onCreate.
     */
    public static synchronized MyApp getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use, and created again after cancelPendingRequests has
        // discarded it.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // cancelAll can match.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // This overload always uses TAG and skips the debug log.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Besides cancelling requests with this tag, it stops and drops the whole queue, so
        // requests under other tags are no longer processed either. The next getRequestQueue call
        // builds a fresh queue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    public int getAlarmIndex() {
        return alarmIndex;
    }

    public void setAlarmIndex(int alarmIndex) {
        this.alarmIndex = alarmIndex;
    }

    public int getTalkIndex() {
        return talkIndex;
    }

    public void setTalkIndex(int talkIndex) {
        this.talkIndex = talkIndex;
    }

    public int getWorkIndex() {
        return workIndex;
    }

    public void setWorkIndex(int workIndex) {
        this.workIndex = workIndex;
    }

    public int getSosIndex() {
        return sosIndex;
    }

    public void setSosIndex(int sosIndex) {
        this.sosIndex = sosIndex;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void exit() {
        // Clearing tsn makes the next getTsn re-read preferences; pwd, tourTsn, tourPwd, token and
        // sosIndex are kept.
        tsn = null;
        alarmIndex = -1;
        talkIndex = -1;
        workIndex = -1;
    }

    // POST a JSON body to the service; on error the listener receives null
    public static void post(String method, String tag, HashMap<String, String> params, final MyResponseListener listener) {
        // Each map entry becomes a string field of the JSON body. The URL is HttpConfig.WS_ADDR
        // followed by method, so method acts as a path suffix.
        JSONObject jsonRequest = new JSONObject(params);
        Log.e("TT", "HttpHelper-->post method:" + method + " tag:" + tag);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, HttpConfig.WS_ADDR + method,
                jsonRequest, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener is called with null before any toast and for every error type, so
                // callers must treat a null response as failure.
                listener.onResponse(null);
                Log.e("TT", "poset onErrorResponse error:" + error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
                // Branches are checked in this order. A timeout is handled first. Next come
                // connectivity errors; NoConnectionError is a Volley subclass of NetworkError. Any
                // other non-server error, such as a parse error, shows nothing. ServerError and
                // AuthFailureError fall through to the body parsing below.
                if (error instanceof TimeoutError) {
                    Toast.makeText(MyApp.getInstance(), R.string.timeout, Toast.LENGTH_SHORT).show();
                } else if (!(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        Toast.makeText(MyApp.getInstance(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        // Only 401, 404 and 422 are inspected, and other status codes show
                        // nothing. For example, a 422 with body {"error":"x"} toasts "x". A body
                        // that is not a flat string map throws, and the exception is only logged.
                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:
                                // show the server's "error" message if the body carries one
                                try {
                                    Map<String, String> result = new Gson()
                                            .fromJson(new String(response.data),
                                            new TypeToken<Map<String, String>>() {}.getType());
                                    if (result != null && result.containsKey("error")) {
                                        Toast.makeText(MyApp.getInstance(), result.get("error"), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Sets a 10000 ms initial timeout with Volley's default retry count and backoff
        // multiplier, so a slow call ends in TimeoutError only after the retries.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the caller's tag, or TAG if that tag is empty, so
        // cancelPendingRequests(tag) can target it.
        getInstance().addToRequestQueue(req, tag);
    }

    // Same as above; pos == 0 additionally shows a hint that the device code is not registered
    public static void post(String method, String tag, HashMap<String, String> params, final MyResponseListener listener,
            final int pos) {
        JSONObject jsonRequest = new JSONObject(params);
        Log.e("TT", "HttpHelper-->post method:" + method + " tag:" + tag);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, HttpConfig.WS_ADDR + method,
                jsonRequest, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(null);
                Log.e("TT", "poset onErrorResponse error:" + error.getMessage());
                VolleyLog.e("Error: ", error.getMessage());
                // Runs for every error type and before the type-specific toast, so a failure with
                // pos 0 can show two messages.
                if (pos == 0) {
                    ToastUtils.showCustom(MyApp.getInstance(), "没有录入的机器码");
                }
                if (error instanceof TimeoutError) {
                    Toast.makeText(MyApp.getInstance(), R.string.timeout, Toast.LENGTH_SHORT).show();
                } else if (!(error instanceof ServerError) && !(error instanceof AuthFailureError)) {
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        Toast.makeText(MyApp.getInstance(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        switch (response.statusCode) {
                            case 401:
                            case 404:
                            case 422:
                                // show the server's "error" message if the body carries one
                                try {
                                    Map<String, String> result = new Gson()
                                            .fromJson(new String(response.data),
                                            new TypeToken<Map<String, String>>() {}.getType());
                                    if (result != null && result.containsKey("error")) {
                                        Toast.makeText(MyApp.getInstance(), result.get("error"), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Same timeout and queueing as the first overload.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getInstance().addToRequestQueue(req, tag);
    }

    public void addActivity(Activity activity) {
        // contains relies on equals, which Activity leaves as identity, so each instance is held
        // at most once.
        if (!activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public void goToActivity(Context context, Class<?> mClass, Intent intent) {
        // Only the extras of intent are copied; its action, data and flags are ignored. A null
        // intent, or one without extras, starts mClass with no extras.
        Intent mIntent = new Intent(context, mClass);
        if (intent != null && intent.getExtras() != null) {
            mIntent.putExtras(intent.getExtras());
        }
        context.startActivity(mIntent);
    }

    public void finishActivity(Activity activity) {
        // Activities never passed to addActivity are not finished here.
        if (activitys.contains(activity)) {
            activitys.remove(activity);
            activity.finish();
        }
    }
}
