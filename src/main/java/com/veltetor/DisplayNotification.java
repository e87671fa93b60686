/*
 * Invisible activity that reposts a notification. It reads the name, details, id and NotifID
 * extras, cancels the shown notification with that id, posts a new one that opens
 * Assurance_comment with the same extras, and finishes at once without showing a screen.
 */
package com.veltetor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

public class DisplayNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; otherwise getExtras() returns null here.
        int notifID = getIntent().getExtras().getInt("NotifID");
        final Intent i = new Intent(this, Assurance_comment.class);
        i.putExtra("name", getIntent().getStringExtra("name"));
        i.putExtra("from", "noti");
        i.putExtra("details", getIntent().getStringExtra("details"));
        i.putExtra("id", getIntent().getStringExtra("id"));
        CharSequence messager = getIntent().getStringExtra("details");

        i.putExtra("NotifID", notifID);
        PendingIntent detailsIntent = PendingIntent.getActivity(this, 0, i, 0);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(notifID);
        // Cancelling first makes the next getActivity build a new PendingIntent with these extras
        // instead of reusing a matching one that holds older extras.
        detailsIntent.cancel();
        detailsIntent = PendingIntent.getActivity(this, 0, i,
                0);
        Notification notif = new Notification(R.drawable.ic_launcher, "Gov Assurance", System.currentTimeMillis());
        CharSequence from = getIntent().getStringExtra("name");


        notif.setLatestEventInfo(this, from, messager,
                detailsIntent);

        // Vibration pattern
        notif.vibrate = new long[]{100, 250, 100, 500};
        nm.notify(notifID, notif);
        finish();
    }
}
