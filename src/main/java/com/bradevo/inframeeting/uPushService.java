/*
 * Starts push registration once Google Play services are confirmed on the device. getToken runs
 * ASync_StartCall, whose background step calls checkPlayServices and, on success, starts
 * uPushService_REGService from S_Define.gMainActivity. When a missing service is user-recoverable,
 * the Play services dialog is shown on the UI thread; any other error shows a not-supported
 * message.
 */
package com.bradevo.inframeeting;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class uPushService {
    /**
     * Request code passed to the error dialog, so the activity's result for that dialog arrives
     * with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void getToken() {

        new ASync_StartCall().execute("");
    }

    /**
     * Returns false without any message when gMainActivity is null.
     */
    private static boolean checkPlayServices() {
        boolean xResult = false;

        if(S_Define.gMainActivity != null) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(S_Define.gMainActivity);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    // Shown on the UI thread: this check runs in doInBackground.
                    final android.app.Activity oAct = S_Define.gMainActivity;
                    oAct.runOnUiThread(() -> GooglePlayServicesUtil.getErrorDialog(resultCode, oAct, PLAY_SERVICES_RESOLUTION_REQUEST).show());
                } else {
                    S_Define.showMessage(S_Define.resString(R.string.this_device_is_not_supported_push_service));
                }
            } else xResult = true;
        }

        return xResult;
    }

    private static class ASync_StartCall extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            if(checkPlayServices()) {
                // Start the push registration service.
                Intent intent = new Intent(S_Define.gMainActivity, uPushService_REGService.class);
                S_Define.gMainActivity.startService(intent);
            }
            return null;
        }
    }

}
