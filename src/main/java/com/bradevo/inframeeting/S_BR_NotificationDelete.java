/*
 * Handles a broadcast by passing the receiving context to
 * uPushService_GcmListener.stopNotification, ignoring the intent and any extras it carries.
 */
package com.bradevo.inframeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class S_BR_NotificationDelete extends BroadcastReceiver {
    public S_BR_NotificationDelete() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        uPushService_GcmListener.stopNotification(context);
    }
}
