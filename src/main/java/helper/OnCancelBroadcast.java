/*
 * Cancels the notification posted under FindUpdate.id_noti whenever this receiver gets a
 * broadcast, whatever the intent's action or extras.
 */
package helper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import servicios.FindUpdate;

public class OnCancelBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancel(FindUpdate.id_noti);
    }
}
