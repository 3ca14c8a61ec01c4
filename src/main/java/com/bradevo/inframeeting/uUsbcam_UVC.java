/*
 * Wraps one shared USB video camera. A lazily created singleton builds a USBMonitor, caches the
 * devices that match the first filter from R.xml.device_filter, and keeps the control block handed
 * over on connect. It forwards attach, detach, connect, disconnect, cancel, pause and resume to a
 * single OnUVCConnectListener as negative codes. Camera work runs on a dedicated CameraThread with
 * its own Looper: CameraHandler posts open, close, preview and release messages to it, and the
 * thread reports back through OnUSBCameraListener, which tracks preview state and installs the
 * frame callback. The code needs this order: defaultInstance, initialView, resume (registers the
 * monitor), requestPermission, a UvcConnect event, openCamera, then startPreview; finalView and
 * destroyUVCUtils tear everything down.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.bradevo.encoder.MediaMuxerWrapper;
import com.bradevo.encoder.MediaVideoEncoder;
import com.bradevo.inframeeting.intf.OnNotify;
import com.bradevo.usb.DeviceFilter;
import com.bradevo.usb.IFrameCallback;
import com.bradevo.usb.USBMonitor;
import com.bradevo.usb.UVCCamera;
import com.bradevo.widget.CameraViewInterface;
import com.bradevo.widget.UVCCameraTextureView;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

public class uUsbcam_UVC {
    
    private static final boolean DEBUG = false;
    private static final String TAG = "uUsbcam_UVC";
    private static final int PREVIEW_MODE = 1;
	  public static final int PREVIEW_WIDTH = 640;
	  public static final int PREVIEW_HEIGHT = 480;
	  public static final int PixelFormat = 1;
	  public static final int ImageFormat = 20;

    /**
     * Codes passed as the int argument of OnUVCConnectListener.onDeviceConnect; all are negative,
     * and the device argument is null for pause, resume and cancel.
     */
    public static final int UvcPause = -1000;
    public static final int UvcAttach = -1001;
    public static final int UvcConnect = -1002;
    public static final int UvcDisconnect = -1003;
    public static final int UvcDetach = -1004;
    public static final int UvcCancel = -1005;
    public static final int UvcResume = -1009;

    /**
     * True only between a successful initialView and finalView or destroyUVCUtils; onStartPreview
     * checks it before installing the frame callback on the camera.
     */
    private boolean mInitialized = false;
    private boolean mCreated = false;

    /**
     * Set by the last onConnect and cleared on disconnect; a non-null value is what isConnected
     * reports, and it is the block that openCamera passes to the camera thread.
     */
    private USBMonitor.UsbControlBlock mConnectControlBlock = null;
    
    private CameraHandler mHandler;
    private CameraViewInterface mUVCCameraView;
    
    private Surface mSurface;
    private OnUVCConnectListener mOnUVCConnectListener = null;
    
    /**
     * Counts frames since the most recent preview start, because onStartPreview resets it to zero.
     */
    private long mFrameCount = 0L;
    private boolean mIsPreview = false;
    /**
     * Holds the preview state captured in pause; resume clears it again.
     */
    private boolean mOldPreviewState = false;
    private List<UsbDevice> mDeviceList = null;
    
    // for accessing UVC camera
    private USBMonitor mUSBMonitor;
    private Context mContext;
    // user frame callback, fed by the internal one
    private IFrameCallback mFrameCallback = null;
    /**
     * The camera only ever holds this callback, so the user callback can be replaced or cleared
     * through setFrameCallback at any time without another call into the camera thread.
     */
    private IFrameCallback mInternalFrameCallback =
        new IFrameCallback() {
            @Override
            public void onFrame(ByteBuffer frame) {
                uUsbcam_UVC.this.mFrameCount++;
                if (mFrameCallback != null)
                    mFrameCallback.onFrame(frame);
            }
        };
    
    /**
     * The single instance handed out by defaultInstance and dropped by destroyUVCUtils.
     */
    private static uUsbcam_UVC fUsbcam_UVC =  null;

    /**
     * The monitor is built with mOnDeviceConnectListener, and the device list is filled once right
     * away, so deviceCount reflects devices already plugged in before any attach event.
     */
    private uUsbcam_UVC(Context context) {
        mContext = context;
        mUSBMonitor = new USBMonitor(context, mOnDeviceConnectListener);
        updateDevices();
        mCreated = true;
    }

    /**
     * Only the first call with a non-null view does any work; later calls return false until
     * finalView clears the handler and the view. createHandler blocks until the camera thread has
     * created its handler. The aspect ratio is 640 / 480 = 1.333.
     */
    public boolean initialView(Activity parent, UVCCameraTextureView previewView) {
        if (mUVCCameraView == null && mHandler == null && previewView != null) {
            try {
                mUVCCameraView = (CameraViewInterface) previewView;
                mUVCCameraView.setAspectRatio(PREVIEW_WIDTH / (float) PREVIEW_HEIGHT);
                mHandler = CameraHandler.createHandler(parent, mUVCCameraView);
                mHandler.setOnUSBCameraListener(mOnUSBCameraListener);
                mInitialized = true;
            } catch (Exception ex) {
                mInitialized = false;
                ex.printStackTrace();
            }
            return mInitialized;
        }

        return false;
    }

    /**
     * stopPreview blocks until the camera thread has handled the stop, then MSG_RELEASE closes the
     * camera and quits the thread's looper. Dropping the handler lets initialView run again.
     */
    public void finalView() {
        if (mHandler != null) {
            mHandler.stopPreview();
            mHandler.sendEmptyMessage(CameraHandler.MSG_RELEASE);
            mHandler = null;
        }

        if (mUVCCameraView != null)
            mUVCCameraView = null;

        mInitialized = false;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void setOnUsbCameraListener(OnUVCConnectListener listener) {
        mOnUVCConnectListener = listener;
    }
    
    /**
     * The context is used only when no instance exists yet; afterwards the argument is ignored and
     * the existing instance is returned.
     */
    public static final uUsbcam_UVC defaultInstance(Context context) {
        if (fUsbcam_UVC == null)
            fUsbcam_UVC = new uUsbcam_UVC(context);

        return fUsbcam_UVC;
    }

    /**
     * After the view is torn down and the monitor destroyed, the static reference is cleared, so
     * the next defaultInstance builds a fresh object with a new USBMonitor.
     */
    public static final void destroyUVCUtils() {
    
        if (fUsbcam_UVC != null) {
            if (fUsbcam_UVC.mHandler != null)
                fUsbcam_UVC.finalView();
            
            if (fUsbcam_UVC.mUSBMonitor != null) {
                fUsbcam_UVC.mUSBMonitor.destroy();
                fUsbcam_UVC.mUSBMonitor = null;
            }
            
            fUsbcam_UVC.mUVCCameraView = null;
            fUsbcam_UVC.mInitialized = false;
            fUsbcam_UVC.mCreated = false;
        }

        fUsbcam_UVC =  null;
    }

    /**
     * Registering the monitor lets attach and connect events flow again. mUSBMonitor must still
     * exist, so this must not be called on an instance after destroyUVCUtils.
     */
    public void resume() {

        mUSBMonitor.register();

        if (mUVCCameraView != null)
            mUVCCameraView.onResume();

        if (mOldPreviewState) {
            mOldPreviewState = false;
            if (mUVCCameraView != null && mHandler != null) {
            }
        }
        if (mOnUVCConnectListener != null)
            mOnUVCConnectListener.onDeviceConnect(UvcResume, null);
    }

    /**
     * The preview flag is captured before the monitor is unregistered; the listener then receives
     * UvcPause with a null device.
     */
    public void pause() {

        mOldPreviewState = mIsPreview;
        if (mHandler != null) {
        }
        if (mUVCCameraView != null)
            mUVCCameraView.onPause();
        mUSBMonitor.unregister();
        if (mOnUVCConnectListener != null)
            mOnUVCConnectListener.onDeviceConnect(UvcPause, null);
    }

    /**
     * Returns 0 when the useUsbCam check fails or no instance exists; otherwise it returns the
     * size of the cached list without rescanning.
     */
    public static final int getDeviceCount() {

        if (!DomainList.domainList().useUsbCam())
            return 0;

        if (fUsbcam_UVC != null) {
            return fUsbcam_UVC.deviceCount();
        } else
            return 0;
    }
    
    public List<UsbDevice> getDeviceList() {
        return mDeviceList;
    }
    
    /**
     * Rescans with only the first filter from R.xml.device_filter and replaces the cached list; it
     * runs from the constructor and on each attach and detach.
     */
    public List<UsbDevice> updateDevices() {
        
        List<DeviceFilter> deviceFilters = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);
        mDeviceList = mUSBMonitor.getDeviceList(deviceFilters.get(0));
        
        return mDeviceList;
    }

    public UVCCameraTextureView getView() {
        return (UVCCameraTextureView)mUVCCameraView;
    }

    /**
     * Does nothing, and never calls the listener, unless initialView succeeded and a device is
     * connected. The listener later receives "CameraOpen" on the camera thread via onCameraOpen.
     */
    public void openCamera(OnNotify listener) {
        if (mHandler != null && isConnected()) {
            mOnCameraOpen = listener;
            mHandler.openCamera(mConnectControlBlock);
        }
    }
    
    /**
     * When no camera can be closed, the listener is told "CameraClose" at once on the caller's
     * thread, so callers get the same reply on either path.
     */
    public void closeCamera(OnNotify listener) {
        if (mHandler != null && isConnected()){
            mOnCameraClose = listener;
            mHandler.closeCamera();
        } else {
            if (listener != null)
                listener.onNotify("CameraClose");
        }
    }

    public void setFrameCallback(IFrameCallback callback) {
        this.mFrameCallback = callback;
    }

    public void requestPermission() {
        requestPermission(0);
    }

    /**
     * Positions outside 0..size-1 are ignored; the no-argument overload asks for the first listed
     * device.
     */
    public void requestPermission(int position) {

        if (position >= 0 && position < mDeviceList.size()) {
            UsbDevice device = mDeviceList.get(position);
            mUSBMonitor.requestPermission(device);
        }
    
    }

    public int deviceCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    /**
     * Wraps the view's SurfaceTexture in a new Surface and releases the previous one first. The
     * message is shown once the start request is posted, before the camera thread has run it;
     * without a handler or view, nothing happens and no message appears.
     */
    public void startPreview() {

        if (mHandler != null && mUVCCameraView != null) {
            final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
            if (st != null) {
                if (mSurface != null)
                    mSurface.release();
                mSurface = new Surface(st);
                mHandler.startPreview(mSurface);
                S_Define.showMessage(mContext.getString(R.string.usb_camera_start_preview));
            } else {
                S_Define.showMessage(mContext.getString(R.string.failed_usb_camera_start_preview));
            }
        }
    }

    /**
     * Reuses the Surface from the last startPreview, for example after reopening the camera,
     * without touching the view's texture.
     */
    public void startPreview2() {
        if (mHandler != null && mSurface != null)
            mHandler.startPreview(mSurface);
    }

    /**
     * Closes the camera entirely, stopping the preview synchronously and then queueing a close.
     * onCameraClose follows, so openCamera is needed before the next preview.
     */
    public void stopPreview() {
        if (mHandler != null) {
            mHandler.closeCamera();
        }
    }

    /**
     * Attach and detach rescan the device list, and connect stores the control block. Each event
     * reaches the listener only when the useUsbCam check passes.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            if (DomainList.domainList().useUsbCam()) {
                updateDevices();
                if (mOnUVCConnectListener != null)
                    mOnUVCConnectListener.onDeviceConnect(UvcAttach, device);
            }
        }

        @Override
        public void onDettach(final UsbDevice device) {
            if (DomainList.domainList().useUsbCam()) {
                updateDevices();
                if (mOnUVCConnectListener != null)
                    mOnUVCConnectListener.onDeviceConnect(UvcDetach, device);
            }
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {

            if (DomainList.domainList().useUsbCam()) {
    
                mConnectControlBlock = ctrlBlock;
                if (mOnUVCConnectListener != null)
                    mOnUVCConnectListener.onDeviceConnect(UvcConnect, device);
            }
        }
        
        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {

            // Clearing the block and closing the camera happen whether or not the useUsbCam check
            // passes; only the notification is gated.
            mConnectControlBlock = null;
            // Close Camera
            if (mHandler != null)
                mHandler.closeCamera();

            if (DomainList.domainList().useUsbCam()) {
                if (mOnUVCConnectListener != null)
                    mOnUVCConnectListener.onDeviceConnect(UvcDisconnect, device);
            }
        }

        @Override
        public void onCancel() {
            if (DomainList.domainList().useUsbCam() && mOnUVCConnectListener != null)
                mOnUVCConnectListener.onDeviceConnect(UvcCancel, null);
        }
    };

    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }
    
    public boolean isConnected() {
        return mConnectControlBlock != null;
    }
    
    /**
     * Attached means at least one matching device is listed; connected, by contrast, means a
     * control block is held.
     */
    public boolean isAttached() {
        return deviceCount() > 0;
    }

    private OnNotify mOnCameraOpen = null;
    private OnNotify mOnCameraClose = null;

    public void setOnCameraOpen(OnNotify listener) {
        mOnCameraOpen = listener;
    }
    
    public void setOnCameraClose(OnNotify listener) {
        mOnCameraClose = listener;
    }

    // callbacks of OnDeviceConnectListener
    public interface OnUVCConnectListener {
        public void onDeviceConnect(int code, UsbDevice device);
    }
    
    /**
     * Runs on the camera thread. Starting a preview resets the counter and installs the internal
     * callback with PREVIEW_MODE; stopping the preview removes it.
     */
    private OnUSBCameraListener mOnUSBCameraListener = new OnUSBCameraListener() {
        @Override
        public void onCameraOpen() {
            if (mOnCameraOpen != null)
                mOnCameraOpen.onNotify("CameraOpen");
        }
        @Override
        public void onCameraClose() {
            mIsPreview = false;
            if (mOnCameraClose != null)
                mOnCameraClose.onNotify("CameraClose");
        }

        @Override
        public void onStartPreview() {
            mIsPreview = true;
            mFrameCount = 0L;
            if (mInitialized && mHandler != null)
                mHandler.setFrameCallback(mInternalFrameCallback, PREVIEW_MODE);
        }

        @Override
        public void onStopPreview() {
            mIsPreview = false;
            if (mHandler != null) {
                mHandler.setFrameCallback(null, 0);
            }
        }
    };
    
    public interface OnUSBCameraListener {
        void onCameraOpen();
        void onCameraClose();
        
        void onStartPreview();
        void onStopPreview();
    }

    /**
     * Bound to the camera thread's looper. Open, close, preview and release requests from other
     * threads become messages, while setFrameCallback and the query methods call the thread
     * directly. Only a weak reference to the thread is held.
     */
    private static final class CameraHandler extends Handler {
    
        private static final int MSG_OPEN = 0;
        private static final int MSG_CLOSE = 1;
        private static final int MSG_PREVIEW_START = 2;
        private static final int MSG_PREVIEW_STOP = 3;

        private static final int MSG_RELEASE = 9;

        private final WeakReference<CameraThread> mWeakThread;

        /**
         * Starts the thread and waits in getHandler until run has prepared the looper and
         * published the handler.
         */
        public static final CameraHandler createHandler(final Activity parent,
                                                        final CameraViewInterface cameraView) {
            
            final CameraThread thread = new CameraThread(parent, cameraView);
            thread.start();
            
            return thread.getHandler();
        }

        public void setOnUSBCameraListener(OnUSBCameraListener listener) {
            final CameraThread thread = mWeakThread.get();
            if (thread != null)
                thread.mOnUSBCameraListener = listener;
        }
    
        private CameraHandler(final CameraThread thread) {
            mWeakThread = new WeakReference<CameraThread>(thread);
        }

        public boolean isCameraOpened() {
            final CameraThread thread = mWeakThread.get();
            return thread != null ? thread.isCameraOpened() : false;
        }

        public boolean isRecording() {
            final CameraThread thread = mWeakThread.get();
            return thread != null ? thread.isRecording() : false;
        }

        public void openCamera(final USBMonitor.UsbControlBlock ctrlBlock) {
            sendMessage(obtainMessage(MSG_OPEN, ctrlBlock));
        }
    
        public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
            final CameraThread thread = mWeakThread.get();
            if (thread != null)
                thread.setFrameCallback(callback, pixelFormat);
        }
    
        /**
         * The preview is stopped synchronously before the close is queued, so onStopPreview always
         * reaches the listener before onCameraClose.
         */
        public void closeCamera() {
            stopPreview();
            sendEmptyMessage(MSG_CLOSE);
        }

        public void startPreview(final Surface sureface) {
            if (sureface != null)
                sendMessage(obtainMessage(MSG_PREVIEW_START, sureface));
        }

        /**
         * mSync is taken before the stop is posted; wait releases it, and the camera thread needs
         * the same lock to notify, so the notify cannot slip in before the wait. Calling this on
         * the camera thread itself would block forever, because the message could never be
         * handled.
         */
        public void stopPreview() {
            final CameraThread thread = mWeakThread.get();
            if (thread == null)
                return;

            synchronized (thread.mSync) {
                sendEmptyMessage(MSG_PREVIEW_STOP);
                try {
                    thread.mSync.wait();
                } catch (final InterruptedException e) {
                    // ignore
                }
            }
        }

        /**
         * Messages that arrive after the thread has been collected are dropped; unknown message
         * codes throw.
         */
        @Override
        public void handleMessage(Message msg) {
            final CameraThread thread = mWeakThread.get();
            if (thread == null)
                return;

            switch (msg.what) {
                case MSG_OPEN:
                    thread.handleOpen((USBMonitor.UsbControlBlock)msg.obj);
                    break;
                case MSG_CLOSE:
                    thread.handleClose();
                    break;
                case MSG_PREVIEW_START:
                    thread.handleStartPreview((Surface)msg.obj);
                    break;
                case MSG_PREVIEW_STOP:
                    thread.handleStopPreview();
                    break;
                case MSG_RELEASE:
                    thread.handleRelease();
                    break;
                default:
                    throw new RuntimeException("unsupported message:what=" + msg.what);
            }
        }

        /**
         * Owns the UVCCamera, and all camera work runs here through messages, apart from
         * setFrameCallback. mSync serves both the handler handshake and the stop-preview wait.
         */
        private static final class CameraThread extends Thread {
            private static final String TAG_THREAD = "CameraThread";
            private final WeakReference<Activity> mWeakParent;
            private final WeakReference<CameraViewInterface> mWeakCameraView;
            private final Object mSync = new Object();

            private UVCCamera mUVCCamera;
            private boolean mIsRecording;

            private MediaMuxerWrapper mMuxer;
            private MediaVideoEncoder mVideoEncoder;
            private CameraHandler mHandler;
            private boolean mInternalClose = false;
            private OnUSBCameraListener mOnUSBCameraListener = null;

            private CameraThread(final Activity parent, final CameraViewInterface cameraView) {
                super("CameraThread");
                mWeakParent = new WeakReference<Activity>(parent);
                mWeakCameraView = new WeakReference<CameraViewInterface>(cameraView);
            }

            @Override
            protected void finalize() throws Throwable {
                Log.i("uUsbcam_UVC", TAG_THREAD + "#finalize");
                super.finalize();
            }

            /**
             * Waits until run publishes the handler; if the wait is interrupted first, this can
             * return null.
             */
            public CameraHandler getHandler() {
                synchronized (mSync) {
                    if (mHandler == null)
                    try {
                        mSync.wait();
                    } catch (final InterruptedException e) {
                    }
                }
                return mHandler;
            }

            public boolean isCameraOpened() {
                return mUVCCamera != null;
            }

            public boolean isRecording() {
                return (mUVCCamera != null) && (mMuxer != null);
            }

            public void setFrameCallback(IFrameCallback callback, int pixelFormat) {
                if (mUVCCamera != null)
                    mUVCCamera.setFrameCallback(callback, pixelFormat);
            }

            /**
             * Any camera already open is closed first with mInternalClose set, so reopening emits
             * no onCameraClose; the new camera is then opened on the given control block and
             * onCameraOpen is reported.
             */
            public void handleOpen(USBMonitor.UsbControlBlock ctrlBlock) {

                // Camera Open --> Close
                mInternalClose = true;
                handleClose();
                mInternalClose = false;

                mUVCCamera = new UVCCamera();
            
                mUVCCamera.open(ctrlBlock);
                if (mOnUSBCameraListener != null)
                    mOnUSBCameraListener.onCameraOpen();
            }

            /**
             * The close is reported even when no camera was open, which lets the listener passed
             * to closeCamera fire in every case; handleOpen suppresses the report through
             * mInternalClose.
             */
            public void handleClose() {

                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                    mUVCCamera.destroy();
                    mUVCCamera = null;
                }

                if (!mInternalClose && mOnUSBCameraListener != null)
                    mOnUSBCameraListener.onCameraClose();
            }
            
            /**
             * Tries 640x480 with frame format 1, then 0. If both throw, handleClose nulls the
             * camera and reports onCameraClose, and the second null check then skips starting the
             * preview. With no open camera, the request is ignored.
             */
            public void handleStartPreview(Surface surface) {
    
                if (mUVCCamera != null) {
                    try {
                        mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, 1);
    
                    } catch (final IllegalArgumentException e) {
                        try {
                            // fallback to the other frame format
                            mUVCCamera.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT, 0);
                        } catch (final IllegalArgumentException e1) {
                            handleClose();
                        }
                    }
                    
                    if (mUVCCamera != null) {
                        mUVCCamera.setPreviewDisplay(surface);
                        mUVCCamera.startPreview();
                        if (mOnUSBCameraListener != null)
                            mOnUSBCameraListener.onStartPreview();
                    }
    
                }
    
            }
            
            public void handleStopPreview() {

                if (mUVCCamera != null) {
                    mUVCCamera.stopPreview();
                    if (mOnUSBCameraListener != null)
                        mOnUSBCameraListener.onStopPreview();
                }
        
                // Notifies on every path, including when no camera is open, so a caller blocked in
                // stopPreview always returns.
                synchronized (mSync) {
                    mSync.notifyAll();
                }
            }

            /**
             * Quitting the looper ends run, after which the thread clears its handler; the quit is
             * skipped while mIsRecording is true.
             */
            public void handleRelease() {
                handleClose();
                if (!mIsRecording)
                    Looper.myLooper().quit();
            }
            
            @Override
            public void run() {

                // The looper must exist before the handler is created, because CameraHandler binds
                // to the current thread's looper and so handles every message on this thread.
                Looper.prepare();

                synchronized (mSync) {
                    mHandler = new CameraHandler(this);
                    mSync.notifyAll();
                }
                Looper.loop();
        
                // Once the loop ends, the handler is cleared and any waiter in getHandler is
                // woken.
                synchronized (mSync) {
                    mHandler = null;
                    mSync.notifyAll();
                }
            }
        }
    }
}
