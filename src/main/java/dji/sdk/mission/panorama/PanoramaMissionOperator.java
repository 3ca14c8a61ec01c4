/*
 * Drives a panorama mission and retrieves the media file it produced. Setup, start and stop go
 * straight to a PanoramaAbstraction and are logged to MissionAnalytics. Each registered listener
 * gets its own MissionEventBus subscription, which turns PanoramaStateInfo into
 * PanoramaMissionEvent. Fetching the recent media file runs on a new thread: it switches the
 * camera to media-download mode, lists the media and picks the file whose ID matches the
 * abstraction's. Shared latch and error fields coordinate the asynchronous camera callbacks, and
 * an atomic flag allows one fetch at a time.
 */
package dji.sdk.mission.panorama;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.bus.MissionEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.mission.StateHelper;
import dji.common.mission.panorama.PanoramaMissionEvent;
import dji.common.mission.panorama.PanoramaMissionExecutionState;
import dji.common.mission.panorama.PanoramaMissionState;
import dji.common.mission.panorama.PanoramaMode;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.analytics.mission.MissionAnalytics;
import dji.internal.c.InternalCallbackUtils;
import dji.internal.h.a.PanoramaStateInfo;
import dji.internal.h.a.d.PanoramaAbstraction;
import dji.log.DJILog;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.camera.MediaFile;
import dji.sdk.camera.MediaManager;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ExtensionUtils;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PanoramaMissionOperator {
    private static final String TAG = "PanoramaMissionOperator";
    /**
     * Set while a media-file fetch is running, so a second concurrent request fails as busy.
     * tryFetchMediaFile clears it both on a failed mode change and after the list fetch completes.
     */
    private AtomicBoolean isFetchingMediaFile = new AtomicBoolean(false);
    /**
     * One bus subscription per listener; keying by listener lets addListener replace, and
     * removeListener cancel, exactly that listener's subscription.
     */
    private final Map<PanoramaMissionOperatorListener, Subscription> listenerToSubscriptionMap =
            new ConcurrentHashMap<PanoramaMissionOperatorListener, Subscription>();
    private PanoramaAbstraction abstraction = new PanoramaAbstraction();
    /**
     * Error from the latest camera step (mode change or list fetch). Callbacks write it and the
     * fetch thread reads it after its latch wait; it is reset to null before each fetch.
     */
    private DJIError getMediaError;
    /**
     * Latch the fetch thread waits on. It is replaced for each step, so a callback can tell
     * whether it belongs to the current step.
     */
    private CountDownLatch getMediaCDL;

    /**
     * Blocks until the latch is released or, when timeout is positive, until that many
     * milliseconds pass, then sleeps duration milliseconds either way. With timeout 0 the wait is
     * unbounded. A null latch returns at once with no sleep, and an interrupt is printed and ends
     * the wait.
     */
    private void cdlAwait(CountDownLatch countDownLatch, int timeout, int duration) {
        try {
            if (countDownLatch != null) {
                if (timeout > 0) {
                    countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
                } else {
                    countDownLatch.await();
                }
                Thread.sleep(duration);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void cdlCountDown(CountDownLatch countDownLatch) {
        countDownLatch.countDown();
    }

    /**
     * Forwards a bus update to one listener only when its execution state is a
     * PanoramaMissionExecutionState; other updates are dropped and not logged to analytics.
     */
    private void notifyListener(@NonNull PanoramaMissionOperatorListener listener,
                                @NonNull PanoramaStateInfo stateInfo) {
        if (stateInfo.getExecutionState() instanceof PanoramaMissionExecutionState) {
            listener.onReceive(new PanoramaMissionEvent(
                    StateHelper.convertToPanoramaPublicState(stateInfo.getPreviousState()),
                    StateHelper.convertToPanoramaPublicState(stateInfo.getCurrentState()),
                    (PanoramaMissionExecutionState) stateInfo.getExecutionState(),
                    stateInfo.getError()));
            MissionAnalytics.panoramaNotifyListener(stateInfo);
        }
    }

    /**
     * Runs on the fetch thread and blocks it through two steps. Step one sets MEDIA_DOWNLOAD
     * unless the camera already reports that mode, waiting at most 1000 ms plus a fixed 1000 ms
     * pause. Step two fetches the media list and waits without limit plus 1000 ms. The result
     * reaches callback either inside the list callback or after the waits.
     */
    private void tryFetchMediaFile(Camera camera, MediaManager mediaManager, @NonNull final CommonCallbacks.CompletionCallbackWith<MediaFile> callback) {

        getMediaCDL = new CountDownLatch(1);

        SettingsDefinitions.CameraMode mode = (SettingsDefinitions.CameraMode) ExtensionUtils.getValue("Mode");

        if(mode != SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD) {
            // Captured so that a mode result arriving after the 1000 ms timeout is ignored,
            // because by then getMediaCDL has been replaced by the list step's latch. This keeps
            // it from overwriting the list step's error or releasing its latch.
            final CountDownLatch modeCDL = getMediaCDL;
            camera.setMode(SettingsDefinitions.CameraMode.MEDIA_DOWNLOAD, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (modeCDL != getMediaCDL) {
                        return;
                    }
                    getMediaError = djiError;
                    cdlCountDown(modeCDL);
                }
            });

            cdlAwait(getMediaCDL, 1000, 1000);
        }

        //Enter media download mode
        if(getMediaError != null){
            // A failed mode change ends the fetch here; the flag is cleared before reporting so a
            // new request can start.
            DJILog.d(TAG, "Set camera mode error: " + getMediaError.getDescription(), true, true);
            isFetchingMediaFile.set(false);
            InternalCallbackUtils.onFailure(callback, getMediaError);
            return;
        } else {
            // Fresh latch for the list step. If the mode change timed out without a result,
            // getMediaError is still null and the list fetch goes ahead.
            getMediaCDL = new CountDownLatch(1);
            mediaManager.fetchMediaList(new MediaManager.DownloadListener<List<MediaFile>>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRateUpdate(long l, long l1, long l2) {
                }

                @Override
                public void onProgress(long l, long l1) {
                }

                @Override
                public void onSuccess(List<MediaFile> mediaFiles) {
                    // A null or empty list is reported as GET_REMOTE_MEDIA_FAILED and releases the
                    // waiting thread.
                    if(mediaFiles == null || mediaFiles.size() <= 0){
                        InternalCallbackUtils.onFailure(callback, DJICameraError.GET_REMOTE_MEDIA_FAILED);
                        cdlCountDown(getMediaCDL);
                        return;
                    } else {

                        // Scans from the end of the list and returns the first file whose ID
                        // equals the abstraction's stored media file ID; with three files, index 2
                        // is tried before 1 and then 0. If nothing matches,
                        // GET_REMOTE_MEDIA_FAILED is reported.
                        for (int i = mediaFiles.size() - 1; i >= 0; --i) {
                            DJILog.d(TAG, "Pano get media file fetch success: id : " + mediaFiles.get(i).getID() , true, true);
                            if(mediaFiles.get(i).getID() == abstraction.getMediaFileId()){
                                InternalCallbackUtils.onSuccess(callback, mediaFiles.get(i));
                                cdlCountDown(getMediaCDL);
                                return;
                            }
                        }
                        InternalCallbackUtils.onFailure(callback, DJICameraError.GET_REMOTE_MEDIA_FAILED);
                    }
                    cdlCountDown(getMediaCDL);

                }

                @Override
                public void onFailure(DJIError djiError) {
                    // Only recorded here; the waiting thread reports it once the latch is
                    // released.
                    getMediaError = djiError;
                    cdlCountDown(getMediaCDL);
                }
            });

            // Timeout 0 means the fetch thread stays blocked until a list callback counts down.
            cdlAwait(getMediaCDL, 0, 1000);
            isFetchingMediaFile.set(false);
            DJILog.d(TAG, "Pano get media file:  error: " + getMediaError, true, true);
            //Get media file list
            if(getMediaError != null){
                DJILog.d(TAG, "Get media error: " + getMediaError.getDescription(), true, true);
                InternalCallbackUtils.onFailure(callback, getMediaError);
                return;
            }
        }

    }

    /**
     * Subscribes this listener to PanoramaStateInfo updates, delivered on the computation
     * scheduler. Adding the same listener again replaces its entry and unsubscribes the old
     * subscription, so it does not get duplicate events. A null listener is ignored.
     */
    public void addListener(@NonNull PanoramaMissionOperatorListener listener) {
        if (listener != null) {
            Subscription subscription =
                    MissionEventBus.getInstance()
                            .register(PanoramaStateInfo.class)
                            .observeOn(Schedulers.computation())
                            .subscribe(polledStateInfo -> notifyListener(listener, polledStateInfo));
            Subscription previous = listenerToSubscriptionMap.put(listener, subscription);
            if (previous != null && !previous.isUnsubscribed()) {
                previous.unsubscribe();
            }
        }
    }

    /**
     * Tears down the abstraction first, then cancels every listener subscription.
     */
    public void destroy() {
        abstraction.destroy();
        removeAllListeners();
    }

    @NonNull
    public PanoramaMissionState getCurrentState() {
        return StateHelper.convertToPanoramaPublicState(abstraction.getState());
    }

    /**
     * Checks product, camera and media manager on the calling thread, failing with
     * COMMON_DISCONNECTED or PARAMETERS_GET_FAILED. The blocking fetch then runs on a new thread,
     * and results arrive on that thread or on camera callback threads. A null callback makes the
     * call do nothing.
     */
    public void getRecentPanoramaMediaFile(@NonNull final CommonCallbacks.CompletionCallbackWith<MediaFile> callback) {
        if (callback != null) {
            BaseProduct product = DJISDKManager.getInstance().getProduct();
            if (product == null) {
                InternalCallbackUtils.onFailure(callback, DJICameraError.COMMON_DISCONNECTED);
                return;
            }
            Camera camera = product.getCamera();
            if (camera == null) {
                InternalCallbackUtils.onFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
                return;
            }

            final MediaManager mediaManager = camera.getMediaManager();

            if (mediaManager == null) {
                InternalCallbackUtils.onFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
                return;
            }
            Thread getMediaFile = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A request made while another fetch is in progress fails with
                    // COMMON_SYSTEM_BUSY.
                    if(!isFetchingMediaFile.compareAndSet(false, true)){
                        InternalCallbackUtils.onFailure(callback, DJICameraError.COMMON_SYSTEM_BUSY);
                        return;
                    }
                    // Clears the previous fetch's error so it is not reported for this one.
                    getMediaError = null;
                    tryFetchMediaFile(camera, mediaManager, callback);
                }

            });

            getMediaFile.start();

        }
    }

    /**
     * Cancels each live subscription and removes its entry through the iterator, leaving the map
     * empty.
     */
    public void removeAllListeners() {
        if (listenerToSubscriptionMap.size() > 0) {
            Iterator<Map.Entry<PanoramaMissionOperatorListener, Subscription>> iterator =
                    listenerToSubscriptionMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Subscription subscription = iterator.next().getValue();
                if (subscription != null && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
                iterator.remove();
            }
        }
    }

    /**
     * For a listener that was never added, remove returns null and nothing happens.
     */
    public void removeListener(@NonNull PanoramaMissionOperatorListener listener) {
        Subscription subscription = listenerToSubscriptionMap.remove(listener);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The mode is logged to analytics before validation. UNKNOWN is rejected with
     * COMMON_PARAM_ILLEGAL and never reaches the abstraction.
     */
    public void setup(@NonNull PanoramaMode mode,
                      @Nullable CommonCallbacks.CompletionCallback callback) {
        MissionAnalytics.panoramaSetup(mode);
        if (mode == PanoramaMode.UNKNOWN) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
        } else {
            abstraction.setup(mode, callback);
        }
    }

    /**
     * The abstraction reports through callback; analytics is logged right after the call, not when
     * the result arrives.
     */
    public void startMission(@Nullable CommonCallbacks.CompletionCallback callback) {
        abstraction.start(callback);
        MissionAnalytics.panoramaStart();
    }

    public void stopMission(@Nullable CommonCallbacks.CompletionCallback callback) {
        abstraction.stop(callback);
        MissionAnalytics.panoramaStop();
    }

}
