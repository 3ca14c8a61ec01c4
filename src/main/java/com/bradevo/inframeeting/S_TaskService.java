/*
 * Unbound service that watches for its task being swiped away. If the main activity exists and the
 * app is not already closing, it shows a toast and logs out through the main activity.
 */
package com.bradevo.inframeeting;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

public class S_TaskService extends Service
{
    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        if (S_Define.gMainActivity != null && !S_Define.gAppClose)
        {
            Toast.makeText(getApplicationContext(), "Task Kill : " + S_Define.appName(), Toast.LENGTH_LONG).show();
            ((S_ActivityMain) S_Define.gMainActivity).logout();
        }
        super.onTaskRemoved(rootIntent);
    }
}
