package com.bradevo.inframeeting;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The new token is handed on only when the main handler exists; a refresh before it is set is
 * dropped.
 */
public class uPushService_REGService extends FirebaseInstanceIdService
{

	/**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh()
    {

        // Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Hand the new token to the main handler
        if(S_Define.gMainHandler != null)
        {
        	S_Define.postMessage(S_Define.gMainHandler, 540, refreshedToken);
        }

    }

}
