/*
 * Polls a server for visitor alarm messages every three seconds and raises a notification that
 * opens TourMsgAty when any arrive. actionStart makes onStartCommand set a repeating wakeup alarm
 * that sends a Pull intent back here. Each Pull posts the app's tsn as teamID, parses the reply's
 * "d" field into MessageEntity objects, echoes their IDs and then notifies. actionStop cancels the
 * alarm and stops the service. The flow matches PullMsgService apart from the interval, endpoints,
 * parameters and target screen.
 */
package com.fenvoro.tourist.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvoro.tourist.MyApp;
import com.fenvoro.tourist.R;
import com.fenvoro.tourist.bean.MessageEntity;
import com.fenvoro.tourist.ui.TourMsgAty;
import com.fenvoro.tourist.utils.MyResponseListener;
import com.fenvoro.tourist.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PullVisitorsMsgService extends Service {

    /**
     * 1000 * 3 = 3000 ms, used both as the first delay and as the repeat period.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 3;// 设置心跳包发送时间间隔
    private static final String ACTION_START = "StartPullService";
    private static final String ACTION_STOP = "StopPullService";
    /**
     * Same action strings as PullMsgService; the PendingIntents still differ because they name
     * different service classes.
     */
    private static final String ACTION_KEEPPULL = "Pull";

    public PullVisitorsMsgService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Every intent must carry one of the three actions; any other action does nothing.
        if (intent.getAction().equals(ACTION_STOP)) {
            stopPull();
            this.stopSelf();
        } else if (intent.getAction().equals(ACTION_START)) {
            startPull();
        } else if (intent.getAction().equals(ACTION_KEEPPULL)) {
            pullMessage();
        }
        // The system restarts the service with the last delivered intent if its process is killed.
        return START_REDELIVER_INTENT;
    }

    private void pullMessage() {

        // No tsn means no team to poll for; this tick is skipped and the alarm keeps firing.
        if (MyApp.getInstance().getTsn() == null) {
            return;
        }

        final String strNameSpace = "GetAlarmTripForAndrios";
        final String strTag = "GetAlarmTripForAndrios";

        HashMap<String, String> params = new HashMap<>();
        // The stored tsn is sent under the teamID key for this endpoint.
        params.put("teamID", MyApp.getInstance().getTsn());

        MyApp.post(strNameSpace, strTag, params, new MyResponseListener(PullVisitorsMsgService.this, new VolleyCallback() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null) {
                    // "d" holds the list as a JSON string; Gson needs the TypeToken to know the
                    // element type.
                    String result = response.optString("d");
                    if (result != null) {
                        Gson gson = new Gson();
                        ArrayList<MessageEntity> lastAlarm = gson.fromJson(result, new TypeToken<List<MessageEntity>>() {
                        }.getType());

                        // Only a non-empty list whose receipt was posted leads to a notification.
                        if (lastAlarm != null && lastAlarm.size() > 0) {
                            int _result = getPostAndroidAlarm(lastAlarm);
                            if (_result != 0) {
                                notifyUser(lastAlarm);
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * 通知栏消息
     *
     * @param alarms
     */
    private void notifyUser(List<MessageEntity> alarms) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // PullMsgService also uses id 0, so within this app a visitor notification and an alarm
        // notification replace each other.
        int notificationId = 0;

        // Title and ticker are alarm_visitor_msg1, the count, then alarm_msg2; the first alarm's
        // text is the body.
        String tickerText = getString(R.string.alarm_visitor_msg1) + alarms.size() + getString(R.string.alarm_msg2);
        String content = alarms.get(0).getAlarmStr();

        Intent intent = new Intent(getApplicationContext(), TourMsgAty.class);
        // NEW_TASK is needed outside an Activity; CLEAR_TOP reuses a TourMsgAty already in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setTicker(tickerText);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setContentTitle(tickerText);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_notify);

        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onStartCommand中的startPull，正式启动任务
     */
    private void startPull() {

        Intent i = new Intent();
        i.setClass(this, PullVisitorsMsgService.class);
        i.setAction(ACTION_KEEPPULL);

        // Class, action and request code 0 must match stopPull's so that cancel finds this alarm;
        // starting again replaces it rather than adding another.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first pull runs one interval after starting, then repeats every interval, waking the
        // device if needed.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * onStartCommand中的stopPull，停止心跳
     */
    private void stopPull() {

        Intent i = new Intent();
        i.setClass(this, PullVisitorsMsgService.class);
        i.setAction(ACTION_KEEPPULL);

        // An equal PendingIntent identifies the alarm startPull scheduled.
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * 启动拉取信息的Service
     */
    public static void actionStart(Context ctx) {

        Intent i = new Intent(ctx, PullVisitorsMsgService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    /**
     * 停止拉取信息
     */
    public static void actionStop(Context ctx) {

        Intent i = new Intent(ctx, PullVisitorsMsgService.class);
        i.setAction(ACTION_STOP);
        // Stop is delivered through startService so the running instance cancels its alarm and
        // stops itself.
        ctx.startService(i);
    }

    /**
     * @param alarms
     * @return 已发送回执返回1，否则返回0
     */
    private int getPostAndroidAlarm(List<MessageEntity> alarms) {
        StringBuilder sb = new StringBuilder();
        int count = alarms.size();
        // A lone entry with ID 0 is treated as no new message, so nothing is echoed and no
        // notification is shown.
        if (count == 1 && alarms.get(0).getID() == 0) {
            return 0;
        } else {
            // IDs are joined with a comma after each, e.g. 12 and 40 give "12,40,".
            for (int i = 0; i < count; i++) {
                MessageEntity alarm = alarms.get(i);
                sb.append(alarm.getID());
                sb.append(",");
            }

            final String strNameSpace = "GetPostAlarmForAndrios";
            final String strTag = "GetPostAlarmForAndrios";

            HashMap<String, String> params = new HashMap<>();
            // Unlike PullMsgService's receipt, only the ID list is sent, with no tsn.
            params.put("arrIDS", sb.toString());

            // The response is discarded; 1 comes back as soon as the request is handed to post.
            MyApp.post(strNameSpace, strTag, params, new MyResponseListener(this, new VolleyCallback() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }));
            return 1;
        }
    }
}
