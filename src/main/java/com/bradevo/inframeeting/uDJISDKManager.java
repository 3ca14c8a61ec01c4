/*
 * Registers the app with the DJI SDK, starts the product connection once registration succeeds,
 * and attaches listeners to the connected product and to each of its components. Product,
 * component and connectivity events all go to notifyStatusChange, which uses the main handler to
 * turn a burst of them into one FLAG_CONNECTION_CHANGE broadcast. Call init first; release only
 * stops the product connection.
 */
package com.bradevo.inframeeting;

import android.content.Intent;
import android.util.Log;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

public class uDJISDKManager {
    /**
     * Static, so the last product reported by onProductChange is shared by all instances.
     */
    private static BaseProduct mProduct;
    /**
     * Set as soon as registerApp is called, before onRegister reports whether registration worked.
     */
    private boolean mIsRegister = false;
    public static final String FLAG_CONNECTION_CHANGE = "dji_sdk_connection_change";

    private DJISDKManager.SDKManagerCallback mDJISDKManagerCallback = new DJISDKManager.SDKManagerCallback() {

        @Override
        public void onRegister(DJIError error) {
            // Only a successful registration starts the product connection; any other result is
            // shown to the user with the SDK's error description.
            if (error == DJISDKError.REGISTRATION_SUCCESS) {
                DJISDKManager.getInstance().startConnectionToProduct();
            } else {
                S_Define.showMessageLong(S_Define.resString(R.string.register_dji_sdk_failed)
                        + System.lineSeparator()
                        + error.getDescription());
            }
            Log.e("TAG", error.toString());
        }

        @Override
        public void onProductChange(BaseProduct oldProduct, BaseProduct newProduct) {

            mProduct = newProduct;
            if (mProduct != null) {
                // Without this listener, later component and connectivity events would never reach
                // notifyStatusChange.
                mProduct.setBaseProductListener(mDJIBaseProductListener);
            }

            notifyStatusChange();
        }
    };

    private BaseProduct.BaseProductListener mDJIBaseProductListener = new BaseProduct.BaseProductListener() {

        @Override
        public void onComponentChange(BaseProduct.ComponentKey key,
                                      BaseComponent oldComponent,
                                      BaseComponent newComponent) {

            if (newComponent != null) {
                // A removed component arrives as null and gets no listener, but the change is
                // still reported.
                newComponent.setComponentListener(mDJIComponentListener);
            }

            notifyStatusChange();
        }

        @Override
        public void onConnectivityChange(boolean isConnected) {
            notifyStatusChange();
        }
    };

    private BaseComponent.ComponentListener mDJIComponentListener = new BaseComponent.ComponentListener() {

        @Override
        public void onConnectivityChange(boolean b) {
            notifyStatusChange();
        }
    };

    public void init() {
        DJISDKManager.getInstance().registerApp(S_Define.gMainActivity, mDJISDKManagerCallback);
        mIsRegister=true;
    }

    public boolean isSdkInit(){
        return mIsRegister;
    }

    public void release() {
        DJISDKManager.getInstance().stopConnectionToProduct();
    }

    // Debounces status changes into a single broadcast after 500 ms
    public void notifyStatusChange() {
        S_Define.gMainHandler.removeCallbacks(updateRunnable);
        S_Define.gMainHandler.postDelayed(updateRunnable, 500);
    }

    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            // The broadcast has only the action and no extras, so it says that something changed
            // but not what.
            Intent intent = new Intent(FLAG_CONNECTION_CHANGE);
            S_Define.gMainActivity.sendBroadcast(intent);
        }
    };
}
