/*
 * Handles push callbacks from the GCM client library. On registration it stores the device's
 * registration id through Database and dismisses the shared progress dialog StaticVariables.pd;
 * the error callbacks dismiss it too, so a waiting screen is released whether registration
 * succeeds or fails. Each incoming message posts a notification and then, when online, fetches the
 * assurance list from StaticVariables.serverUrl and caches it in the json table.
 */
package com.veltetor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        System.out.println("***************** Device registered: regId = " + registrationId);
        Log.d("NAME", "name here");
        // The null and isShowing checks let this callback run even when no dialog was opened or it
        // was already closed.
        if (StaticVariables.pd != null && StaticVariables.pd.isShowing())
            StaticVariables.pd.dismiss();
        try {
            // The service keeps no database instance, so open, write and close happen on each
            // call; a failure is only printed and the id is not saved.
            Database db = new Database(context);
            db.open();
            db.insertIntoGCM(registrationId);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The notification is posted first, so it appears even when the follow-up fetch fails or
        // the device is offline.
        generateNotification(context, intent);
        getAssurance(context);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        System.out.println("******* error here" + errorId);
        if (StaticVariables.pd != null && StaticVariables.pd.isShowing())
            StaticVariables.pd.dismiss();
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Received recoverable error: " + errorId);
        System.out.println("*******ubrecoverable error here" + errorId);
        if (StaticVariables.pd != null && StaticVariables.pd.isShowing())
            StaticVariables.pd.dismiss();
        // Returns the base class's result unchanged, leaving the retry decision to it.
        return super.onRecoverableError(context, errorId);
    }

    private void getAssurance(final Context context) {
        ConnectionDetector cd = new ConnectionDetector(context);
        // Without a connection no request is made, and the previously cached JSON stays as it is.
        if (cd.isConnectingToInternet()) {
            AQuery aq = new AQuery(context);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", "get_assurance");
            aq.ajax(StaticVariables.serverUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        System.out.println("Json here " + json.toString());
                        // Only a response whose success field is 1 is cached, replacing the single
                        // row in the json table. A failed request delivers a null json; its
                        // toString call throws, the catch below handles it, and nothing is stored.
                        if (json.getInt("success") == 1) {
                            try {
                                Database db = new Database(context);
                                db.open();
                                db.insertIntoJson(json.toString());
                                db.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds a tap target to Assurance_comment from the message extras; the payload's message
     * field becomes the details extra.
     */
    private static void generateNotification(Context context, Intent intent) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        @SuppressWarnings("deprecation")
        Notification notification = new Notification(icon, "Gov Assurance", when);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, Assurance_comment.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running Assurance_comment at the top of the
        // task instead of stacking a second copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("name", intent.getStringExtra("name"));
        notificationIntent.putExtra("details", intent.getStringExtra("message"));
        notificationIntent.putExtra("id", intent.getStringExtra("id"));
        notificationIntent.putExtra("pic", intent.getStringExtra("pic"));
        notificationIntent.putExtra("from", "noti");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // opens the latest message and not an earlier one.
        PendingIntent intenti = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, intent.getStringExtra("name"),
                intenti);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Every message uses id 0, so a new push replaces the previous notification instead of
        // adding another; AUTO_CANCEL removes it once tapped.
        notificationManager.notify(0, notification);
    }

}
