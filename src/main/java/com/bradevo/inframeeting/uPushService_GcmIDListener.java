package com.bradevo.inframeeting;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class uPushService_GcmIDListener extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {

        // Fetch updated Instance ID token and hand it to the main handler.
        String gcm_push_id = FirebaseInstanceId.getInstance().getToken();

        // The token goes to the main handler as message 540. It is dropped if no handler has been
        // set yet.
        if(S_Define.gMainHandler != null) S_Define.postMessage(S_Define.gMainHandler, 540, gcm_push_id);
    }
}
