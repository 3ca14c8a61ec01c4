/*
 * Feeds a DJI aircraft or handheld camera's live video into the app's video panel. The constructor
 * registers mReceiver for SDK connection-change broadcasts and either initializes the shared SDK
 * manager or asks it to re-notify status. startBroadcast then binds the texture view, makes a
 * DJICodecManager and a video-data callback that pushes raw buffers into it, and posts message 131
 * so msgHandler starts capture and calls initPreviewer. initPreviewer attaches that callback to
 * the first video feed and asks the camera for its video resolution and photo aspect ratio, which
 * set the reported image size and caption. stopThread undoes this: capture, codec, feed callback
 * and receiver are torn down and the orientation saved at construction is restored.
 */
package com.bradevo.inframeeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;

import com.bradevo.inframeeting.intf.OnNotify;

import dji.common.VideoDataChannel;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import dji.sdk.sdkmanager.DJISDKManager;

public class S_ThreadDroneDJI {
    private static final String TAG = "DroneDJI";
    private S_BasePanel fOwner = null;
    private S_NewConnectionManager fConnMan = null;
    public OnNotify OnImageSizeChanged = null;
    private uCaptureTextureView fCaptureThread = null;
    private TextureView fVideoView = null;

    /**
     * Stream resolution shown in captions; overwritten by the camera's reported video resolution
     * in initPreviewer, and its width becomes fOrgBitmapWidth once the aspect ratio is known.
     */
    private int fCameraWidth  = 2704;    //default resolution width
    private int fCameraHeight = 1520;    //default resolution height

    /**
     * Size returned by getImageSize and announced through OnImageSizeChanged; replaced by the
     * camera width and that width scaled by the photo aspect ratio.
     */
    private int fOrgBitmapWidth = 800;
    private int fOrgBitmapHeight = 600;

    /**
     * Last string applied by resetResolution; starts empty so the first call with a non-empty
     * string is always applied.
     */
    private String fResolution = "";

    private int WM_RESTART = 100;
    /**
     * msgHandler passes the String in xMsg.obj for this code straight to fOwner.displayCaption.
     */
    private int WM_DISPLAYCAPTION = 101;

    /**
     * Saved before startVideoCapture forces landscape, so stopThread can put the activity back as
     * it was.
     */
    private int fOrgOrientation;

    public static final String FLAG_CONNECTION_CHANGE = "fpv_tutorial_connection_change";
    protected VideoFeeder.VideoDataCallback mReceivedVideoDataCallBack = null;

    // Codec for video live view
    protected DJICodecManager mCodecManager = null;

    /**
     * Resets the global preview, send-out and FPS counters, so rates are measured from this
     * instance's creation.
     */
    public S_ThreadDroneDJI(S_BasePanel owner) {
        fOwner = owner;

        S_Define.gBroadcast_CameraPreviewCount  = 0;
        S_Define.gBroadcast_sendoutCount = 0;
        S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();
        fOrgOrientation = S_Define.gTopActivity.getRequestedOrientation();

        IntentFilter filter = new IntentFilter();
        filter.addAction("dji_sdk_connection_change");
        // mReceiver stays registered until stopPreviewer unregisters it through stopThread.
        S_Define.gMainActivity.registerReceiver(mReceiver, filter);

        // The SDK manager lives in S_Define and is shared; a second instance re-notifies status
        // instead of initializing the SDK again.
        if (S_Define.gDJISDKManager == null) S_Define.gDJISDKManager = new uDJISDKManager();
        if (S_Define.gDJISDKManager.isSdkInit() == false)
            S_Define.gDJISDKManager.init();
        else
            S_Define.gDJISDKManager.notifyStatusChange();
    }

    public void assignCOMM(S_NewConnectionManager xComm) { fConnMan = xComm;   }

    /**
     * The listener is cleared first so a late aspect-ratio callback cannot announce a size during
     * teardown; capture stops before the codec is destroyed, and orientation is restored last.
     */
    public void stopThread() {
        OnImageSizeChanged = null;
        stopVideoCapture();
        stopPreviewer();
        assignCOMM(null);

        S_Define.gTopActivity.setRequestedOrientation(fOrgOrientation);
    }

    private void stopVideoCapture() {
        if (fCaptureThread != null) {
            fCaptureThread.stopCapture();
            fCaptureThread = null;
        }
    }

    /**
     * Runs on msgHandler after startBroadcast; any previous capture is stopped first so only one
     * uCaptureTextureView reads the view, then code 132 with the drone label goes to the panel
     * handler and the screen is locked to landscape.
     */
    private void startVideoCapture() {
        if (fCaptureThread != null) {
            fCaptureThread.stopCapture();
            fCaptureThread = null;
        }

        fCaptureThread = new uCaptureTextureView(fVideoView, fConnMan);
        fCaptureThread.startCapture();

        S_Define.postMessage(S_Define.gPanelHandler, 132, S_Define.resString(R.string.dji_drone));
        S_Define.gTopActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Called from the aspect-ratio callback; the notification carries an empty string, so
     * listeners must read the new size back through getImageSize.
     */
    private void setSaveSize(int xWidth, int xHeight) {
        fOrgBitmapWidth = xWidth;
        fOrgBitmapHeight = xHeight;
        if (OnImageSizeChanged != null)
            OnImageSizeChanged.onNotify("");
    }

    /**
     * rotate only yields 0, -90, -180 or -270; for the two quarter-turn values this returns 0x0,
     * otherwise the stored width and height.
     */
    public Point getImageSize() {
        switch (S_Define.gCurrentVideoRotate) {
            case -90:   case -270:
                return new Point(0, 0);
            default:
                return new Point(fOrgBitmapWidth, fOrgBitmapHeight);
        }
    }

    /**
     * Replaces any existing codec with one bound to fVideoView's current texture and dimensions,
     * so startBroadcast must have set fVideoView before this is called.
     */
    public void surfaceChanged(SurfaceTexture xSurfaceTexture, int format, int width, int height) {
        if(mCodecManager != null){
            mCodecManager.cleanSurface();
            mCodecManager.destroyCodec();
            mCodecManager = null;
        }
        mCodecManager = new DJICodecManager(S_Define.gMainActivity, fVideoView.getSurfaceTexture(), fVideoView.getWidth(), fVideoView.getHeight());
    }

    /**
     * Steps a quarter turn counter-clockwise: 0, -90, -180, -270, then -270 - 90 = -360 wraps back
     * to 0.
     */
    public void rotate() {
        S_Define.gCurrentVideoRotate = S_Define.gCurrentVideoRotate - 90;
        if (S_Define.gCurrentVideoRotate == -360) S_Define.gCurrentVideoRotate = 0;
        fVideoView.setRotation(S_Define.gCurrentVideoRotate);
    }

    /**
     * Only acts when the string changes: applies it to camera 0 through gCameraUtil, updates the
     * frame size, and posts a caption such as "2704x1520==>" followed by the new string. Always
     * returns 0.
     */
    public int resetResolution(String xResolutionString) {
        if(!fResolution.equals(xResolutionString)) {
            fResolution = xResolutionString;
            S_Define.gCameraUtil.setResolution(0, xResolutionString);
            S_Define.setCameraFrameSize(0);
            S_Define.postMessage(msgHandler, WM_DISPLAYCAPTION, (fCameraWidth+"x"+fCameraHeight +"==>" + fResolution));
        }
        return 0;
    }

    /**
     * The codec is destroyed before the feed callback is cleared; a frame arriving in between
     * finds mCodecManager null and is only logged.
     */
    private void stopPreviewer() {
        if(mCodecManager != null){
            mCodecManager.cleanSurface();
            mCodecManager.destroyCodec();
            mCodecManager = null;
        }
        uninitPreviewer();
        S_Define.gMainActivity.unregisterReceiver(mReceiver);
    }

    /**
     * Order matters: the view and its rotation are set before the codec is built from its texture,
     * and message 131 is queued last so capture and initPreviewer run after this returns, on the
     * thread that created this object's Handler.
     */
    public void startBroadcast(S_NewSurfaceTV xVideoView, String xResolution) {
        fVideoView = xVideoView;
        fVideoView.setRotation(S_Define.gCurrentVideoRotate);
        resetResolution(xResolution);

        // Kept when it already exists, e.g. one built by surfaceChanged.
        if (mCodecManager == null)
            mCodecManager = new DJICodecManager(S_Define.gMainActivity, fVideoView.getSurfaceTexture(), fVideoView.getWidth(), fVideoView.getHeight());

        mReceivedVideoDataCallBack =  new VideoFeeder.VideoDataCallback() {
            // Counts buffers per callback instance, so the caption is posted once, on the first
            // buffer, confirming that video data arrived; each startBroadcast makes a new instance
            // and count.
            int nCount = 0;
            @Override
            public void onReceive(byte[] videoBuffer, int size) {
                // Buffers that arrive while no codec exists are dropped and logged rather than
                // queued.
                if (mCodecManager != null) {
                    mCodecManager.sendDataToDecoder(videoBuffer, size);
                    nCount++;
                    if (nCount == 1)
                        S_Define.postMessage(msgHandler, WM_DISPLAYCAPTION, (fCameraWidth+"x"+fCameraHeight+"==>"+fResolution));
                } else
                    Log.e(TAG, "mCodecManager is null");
            }
        };
        msgHandler.sendEmptyMessage(131);
    }

    /**
     * Code 131 starts capture, refreshes the caption and attaches the feed callback;
     * WM_DISPLAYCAPTION shows its string. Every message returns true, so other codes are consumed
     * without effect.
     */
    private Handler msgHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message xMsg) {
            if (xMsg.what == 131) {
                startVideoCapture();
                updateTitleBar();
                onProductChange();
            } else if (xMsg.what == WM_DISPLAYCAPTION)
                fOwner.displayCaption((String)xMsg.obj);
            return true;
        }
    });

//<editor-fold desc="For DJI drone LINK  ======================================================================">
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "dji_sdk_connection_change" broadcast refreshes the caption and reruns
            // initPreviewer, so a reconnect reattaches the feed callback and rereads the camera
            // settings.
            updateTitleBar();
            onProductChange();
        }
    };

    protected void onProductChange() {
        initPreviewer();
    }

    /**
     * The camera queries are nested: the aspect-ratio request is only sent after the resolution
     * request succeeds, so it scales the freshly set fCameraWidth. The "start preview" message is
     * shown as soon as the requests are sent, before either callback returns.
     */
    private void initPreviewer() {
        BaseProduct product = S_ThreadDroneDJI.getProductInstance();
        if (product == null || !product.isConnected()) {
            S_Define.showMessageLong( S_Define.resString(R.string.drone_not_connected));
        } else {
            // Products reported as UNKNOWN_AIRCRAFT get no feed callback and no camera queries,
            // and no message is shown.
            if (!product.getModel().equals(Model.UNKNOWN_AIRCRAFT)) {
                if (VideoFeeder.getInstance().getVideoFeeds() != null && VideoFeeder.getInstance().getVideoFeeds().size() > 0)
                    VideoFeeder.getInstance().getVideoFeeds().get(0).setCallback(mReceivedVideoDataCallBack);

                Camera camera = S_ThreadDroneDJI.getCameraInstance();
                if (camera == null) return;
                camera.getVideoResolutionAndFrameRate(new CommonCallbacks.CompletionCallbackWith<ResolutionAndFrameRate>() {
                    @Override
                    public void onSuccess(ResolutionAndFrameRate resolutionAndFrameRate) {
                        // A resolution not listed here keeps the previous width and height,
                        // initially 2704x1520.
                        if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_640x480) {
                            fCameraWidth = 640; fCameraHeight = 480;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_640x512) {
                            fCameraWidth = 640; fCameraHeight = 512;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_1280x720) {
                            fCameraWidth = 1280; fCameraHeight = 720;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_1920x1080) {
                            fCameraWidth = 1920; fCameraHeight = 1080;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_2704x1520) {
                            fCameraWidth = 2704; fCameraHeight = 1520;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_2720x1530) {
                            fCameraWidth = 2720; fCameraHeight = 1530;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_3840x1572) {
                            fCameraWidth = 3840; fCameraHeight = 1572;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_3840x2160) {
                            fCameraWidth = 3840; fCameraHeight = 2160;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_4096x2160) {
                            fCameraWidth = 4096; fCameraHeight = 2160;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_4608x2160) {
                            fCameraWidth = 4608; fCameraHeight = 2160;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_4608x2592) {
                            fCameraWidth = 4608; fCameraHeight = 2592;
                        } else if (resolutionAndFrameRate.getResolution() == SettingsDefinitions.VideoResolution.RESOLUTION_5280x2160) {
                            fCameraWidth = 5280; fCameraHeight = 2160;
                        }
                        camera.getPhotoAspectRatio(new CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.PhotoAspectRatio>() {
                                @Override
                                public void onSuccess( SettingsDefinitions.PhotoAspectRatio photoAspectRatio) {
                                    // Worked example with width 1920: 16:9 gives 1920*9/16 = 1080,
                                    // 4:3 gives 1440, 3:2 gives 1280. Integer division truncates,
                                    // so 2704 at 16:9 gives 1521. Any other ratio keeps the
                                    // previous height, initially 600.
                                    fOrgBitmapWidth = fCameraWidth;
                                    if (photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_16_9) {
                                        fOrgBitmapHeight = fOrgBitmapWidth * 9 / 16;
                                    } else if (photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_4_3){
                                        fOrgBitmapHeight = fOrgBitmapWidth * 3 / 4;
                                    } else if (photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_3_2){
                                        fOrgBitmapHeight = fOrgBitmapWidth * 2 / 3;
                                    }
                                    setSaveSize(fOrgBitmapWidth, fOrgBitmapHeight);
                                    S_Define.postMessage(msgHandler, WM_DISPLAYCAPTION, (fCameraWidth+"x"+fCameraHeight + "==>" + fResolution));
                                }

                                @Override
                                public void onFailure(DJIError djiError) {
                                    // On failure the SDK error text goes to the panel handler as
                                    // code 132 and the caption shows the error label plus the
                                    // resolution string; the image size is left unchanged.
                                    S_Define.postMessage(S_Define.gPanelHandler, 132, djiError.getDescription());
                                    S_Define.postMessage(msgHandler, WM_DISPLAYCAPTION,
                                            (S_Define.resString(R.string.dji_aspect_ratio_error)+fResolution));
                                }
                            }
                        );
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        // A failed resolution query also skips the aspect-ratio query, so neither
                        // the camera size nor the image size changes.
                        S_Define.postMessage(S_Define.gPanelHandler, 132, djiError.getDescription());
                        S_Define.postMessage(msgHandler, WM_DISPLAYCAPTION,
                                (S_Define.resString(R.string.dji_resolution_error)+fResolution));
                    }
                });
                S_Define.showMessageLong( S_Define.resString(R.string.start_drone_camera_preview));
            }
        }
    }

    private void uninitPreviewer() {
        // The feed callback is only cleared when a camera can be found through the cached product.
        Camera camera = S_ThreadDroneDJI.getCameraInstance();
        if (camera != null) {
            // Reset the callback
            VideoFeeder.getInstance().getVideoFeeds().get(0).setCallback(null);
        }
    }

    /**
     * A connected product leaves the caption untouched here. A disconnected aircraft whose remote
     * controller is connected, or a handheld whose controller is connected, shows "RC Connected".
     * Every other case, including no product, shows "Disconnected".
     */
    private void updateTitleBar() {
        boolean ret = false;
        BaseProduct product = S_ThreadDroneDJI.getProductInstance();
        if (product != null) {
            if(product.isConnected()) {
                ret = true;
            } else {
                if(product instanceof Aircraft){
                    Aircraft aircraft = (Aircraft) product;
                    if(aircraft.getRemoteController() != null && aircraft.getRemoteController().isConnected()){
                        fOwner.displayCaption("DJI Drone --> RC Connected");
                        ret = true;
                    }
                } else if(product instanceof HandHeld) {
                    HandHeld handHeld = (HandHeld) product;
                    if(handHeld.getHandHeldController() != null && handHeld.getHandHeldController().isConnected()) {
                        fOwner.displayCaption("DJI Drone --> RC Connected");
                        ret = true;
                    }
                }
            }
        }

        if(!ret) fOwner.displayCaption("DJI Drone --> Disconnected");
    }

    /**
     * Cached across all instances. A null product is not cached, so later calls ask the SDK again,
     * but once a product is stored this class never clears it.
     */
    private static BaseProduct mProduct = null;
    public static synchronized BaseProduct getProductInstance() {
        if (null == mProduct) {
            mProduct = DJISDKManager.getInstance().getProduct();
            if(mProduct == null) return null;

            // Runs only on the call that first caches a product, so the Lightbridge settings below
            // are sent once per cached product.
            AirLink airLink = mProduct.getAirLink();
            if (airLink != null) {
                if (airLink.isLightbridgeLinkSupported()) {
                    LightbridgeLink lightbridgeLink = airLink.getLightbridgeLink();
                    // Enables the external video input, gives the HDMI input half of the bandwidth
                    // and selects the HD_GIMBAL data channel; all three results are ignored.
                    lightbridgeLink.setEXTVideoInputPortEnabled(true, new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            // Empty
                        }
                    });
                    lightbridgeLink.setBandwidthAllocationForHDMIVideoInputPort(0.5f, new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            // Empty
                        }
                    });
                    lightbridgeLink.setVideoDataChannel(VideoDataChannel.HD_GIMBAL, new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            // Empty
                        }
                    });
                }
            }
        }
        return mProduct;
    }

    /**
     * Returns the camera of an Aircraft or a HandHeld product, and null for any other product type
     * or when no product is available.
     */
    public static synchronized Camera getCameraInstance() {
        if (S_ThreadDroneDJI.getProductInstance() == null) return null;

        Camera camera = null;
        if (S_ThreadDroneDJI.getProductInstance() instanceof Aircraft){
            camera = ((Aircraft) S_ThreadDroneDJI.getProductInstance()).getCamera();
        } else if (S_ThreadDroneDJI.getProductInstance() instanceof HandHeld) {
            camera = ((HandHeld) S_ThreadDroneDJI.getProductInstance()).getCamera();
        }
        return camera;
    }

    /**
     * True only when the cached or newly fetched product is an Aircraft.
     */
    public static boolean isAircraftConnected() {
        return S_ThreadDroneDJI.getProductInstance() != null && S_ThreadDroneDJI.getProductInstance() instanceof Aircraft;
    }

    /**
     * True only when the cached or newly fetched product is a HandHeld.
     */
    public static boolean isHandHeldConnected() { return S_ThreadDroneDJI.getProductInstance() != null && S_ThreadDroneDJI.getProductInstance() instanceof HandHeld; }
//</editor-fold>
}
