/*
 * Runs a camera screen that takes photos and records videos, registers each capture as an upload
 * item and announces it over the domain's connection manager. Button clicks and RecordPreview
 * callbacks are turned into LM_* messages for mHandler, which opens, toggles and closes the
 * camera, starts and stops recording, takes snapshots and finishes. mIsCameraPicture holds the
 * current mode, and changing it reopens the camera. mTakeMode carries a pending capture across
 * that reopen, so the capture fires once LM_CAMERA_OPEN is handled. The option panels store photo
 * size and video resolution, quality and frame rate through RecordingOption, keyed by the current
 * camera ID.
 */
package com.bradevo.zzikgo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;

import bradevo.iseeusee.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * All fields are used on the main thread, except that the display timer task reads mMediaItem,
 * mVideoItem and mMaxDuration from its own thread.
 */
public class RecordCameraActivity extends Activity {

    /**
     * Delay used by the surface touch listener and the system UI listener before hiding the system
     * bars again.
     */
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;

    private static final int BUTTON_ALPHA = 100;

    /**
     * Works out to 180000 ms, which is 90000 times 2.
     */
    private static final int LOCAION_LIMIT_TIME = 90000 * 2;

    /**
     * Message codes handled by mHandler's callback. Sending every camera action through the same
     * handler runs the actions one at a time on the main thread, in the order they were posted.
     */
    private static final int LM_CAMERA_OPEN         = 100;
    private static final int LM_CAMERA_CLOSE        = 101;
    private static final int LM_RECORD_START        = 102;
    private static final int LM_RECORD_STOP         = 103;
    private static final int LM_SNAPSHOT            = 104;
    private static final int LM_CLOSE               = 105;
    private static final int LM_CAMERA_TOGGLE       = 106;
    private static final int LM_CHANGE_CAMERA_PARAM = 107;

    /**
     * Intent extra keys. onCreate reads FILE_KEY, MEMBER and DESC through these constants and
     * reads "KEY" as a literal that equals PARAM_KEY.
     */
    public static final String PARAM_TITLE          = "TITLE";
    public static final String PARAM_KEY            = "KEY";
    public static final String PARAM_TAG            = "TAG";
    public static final String PARAM_FILE_KEY       = "FILE_KEY";
    public static final String PARAM_MEMBER         = "MEMBER";
    public static final String PARAM_DESCRIPTION    = "DESC";
    private static final boolean AUTO_HIDE = true;

    private RecordPreview mPreview;
    private SurfaceView mSurface;
    private View mCameraBottomView;
    private View mCameraRightView;
    private View mTitleView;
    private TextView mRecordingTime;
    private TextView mUploadCount;

    private TextView mRecordTitle;

    /**
     * Pending capture for the next camera open. Empty means none, "VIDEO" plus the S_Constant.x01
     * separator means start recording, and "PHOTO", the separator and a path means take a snapshot
     * into that path.
     */
    private String mTakeMode = "";
    /**
     * Holds -9999 until onChangeCameraParam reports a real camera ID, so the first reported ID
     * counts as a change and loads that camera's preferences.
     */
    private int mCameraID = -9999;
    /**
     * True in photo mode and false in video mode; only switchCamera changes it after onCreate.
     */
    private boolean mIsCameraPicture = true;

    /**
     * Captures made in this session. They choose RESULT_OK or RESULT_CANCELED in LM_CLOSE and
     * decide the "(n)" suffix on capture descriptions.
     */
    private int mVideoCount = 0;
    private int mPhotoCount = 0;

    private String mDomain = "";
    private S_NewConnectionManager mConnMan = null;
    private String mKey = "";

    private String mMember = "";
    private String mFileKey = "";
    /**
     * Generated anew in startRecording for each recording, then used for the video upload item and
     * the server message sent when recording starts.
     */
    private String mUpFileKey = "";
    private String mDescription = "";

    /**
     * Limits passed to RecordPreview.startRecord. onCreate may lower mMaxFileSize for public
     * domains, and a positive mMaxDuration turns the on-screen timer into a countdown.
     */
    private long mMaxFileSize = 0;
    private int mMaxDuration = 0;

    /**
     * Filled by the preview in LM_CHANGE_CAMERA_PARAM. The photo list's order matches the radio
     * IDs made in setPhotoOptionView, where ID minus 1000 gives the index.
     */
    private ArrayList<String> mPhotoSizeList = new ArrayList<String>();
    private ArrayList<String> mVideoSizeList = new ArrayList<String>();

    private ImageButton mSetting = null;

    private View mPhotoSelectView   = null;

    private TextView  mSelectPhotoSize = null;

    private View mPhotoOptionView   = null;
    private RadioGroup mPhotoSizeGroup = null;

    /**
     * Radio IDs are assigned from 1000 in list order, so checkedId 1002 selects
     * mPhotoSizeList.get(2). setPhotoOption detaches this listener while it checks a button from
     * code, so restoring a saved size does not save it again or reopen the camera.
     */
    RadioGroup.OnCheckedChangeListener mPhotoSizeChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int nIdx = checkedId - 1000;
            String size = mPhotoSizeList.get(nIdx);

            RecordingOption.savePicturePreference(RecordCameraActivity.this, mCameraID, size);

            mSelectPhotoSize.setText(RecordingOption.getPictureSize());

            // The camera is reopened so the new picture size takes effect, with the Integer 0
            // passed on to openCamera.
            S_Define.postMessage(mHandler, LM_CAMERA_OPEN, 0);
            showSelectOption();
        }
    };

    private ImageButton mBookmarkButton;
    private ImageButton mCloseButton;
    private ImageButton mSwitchCamera;

    private ImageButton mTakePictureButton;
    private ImageButton mRecordingButton;
    private ImageButton mTakePictureButton2;
    private ImageButton mRecordingButton2;

    /**
     * The list shared through UploadList.getList(); every photo and video item is created in it.
     */
    private UploadList mUploadList = null;
    /**
     * Describes the recording in progress. It is set in startRecording and cleared in onRecordStop
     * once the upload item has been finalized.
     */
    private MediaUtils.MediaItem mMediaItem;

    /**
     * Upload item for the recording in progress, created in onRecordStarted and finalized in
     * onRecordStop.
     */
    private UploadList.UploadItem mVideoItem = null;

    Timer mLocationChecker;
    private String mAddress = "";
    private Double mLatitude = null;
    private Double mLongitude = null;
    private boolean mIsLocation = false;
    private boolean mIsAddress = false;

    /**
     * Hides the status and navigation bars with sticky immersive flags set on the camera surface.
     */
    private void hide() {
        mSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can come back when focus is lost, so they are hidden again 100 ms after focus
        // returns.
        if (hasFocus) {
            delayedHide(100);
        }
    }

    /**
     * delayedHide removes any pending run of mHideRunnable before posting it again, so only the
     * latest request hides the bars.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
          hide();
        }
    };

    /**
     * Touch listener for the camera surface: delays hiding the system UI,
     * restores the option selectors and passes the touch on to the preview.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Each touch restarts the 3000 ms hide delay and collapses any open option panel. The
            // preview's own touch result is what gets returned.
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
            showSelectOption();
            return mPreview.onTouch(view, motionEvent);
        }
    };

    private TextView mSelectResolution;
    private RadioButton mResolutionSD;
    private RadioButton mResolutionHD;
    private RadioButton mResolutionFHD;

    private RadioButton mQualityStd;
    private RadioButton mQualityHigh;
    private TextView mSelectQuality;
    private RadioButton mQualityLow;

    private RadioButton mFrameStd;
    private RadioButton mFrameHigh;
    private TextView mSelectFrameRate;
    private RadioButton mFrameLow;

    /**
     * These radio buttons are handled by hand: each group's three setChecked calls leave only the
     * clicked button checked. The values are then read back with defaults of SD, STD and 24 fps
     * when neither of the other two buttons is checked, so clicking radio_Frame_low gives
     * frameRate 20.
     */
    private View.OnClickListener mOnRecordingOptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.radio_Resolution_sd:
                case R.id.radio_Resolution_hd:
                case R.id.radio_Resolution_fhd:
                    mResolutionSD.setChecked(v.getId() == mResolutionSD.getId());
                    mResolutionHD.setChecked(v.getId() == mResolutionHD.getId());
                    mResolutionFHD.setChecked(v.getId() == mResolutionFHD.getId());
                    // Only a resolution change reopens the camera. Quality and frame rate clicks
                    // only save the preference and update the labels.
                    S_Define.postMessage(mHandler, LM_CAMERA_OPEN, 0);
                    break;
                case R.id.radio_Quality_low:
                case R.id.radio_Quality_std:
                case R.id.radio_Quality_high:
                    mQualityLow.setChecked(v.getId() == mQualityLow.getId());
                    mQualityStd.setChecked(v.getId() == mQualityStd.getId());
                    mQualityHigh.setChecked(v.getId() == mQualityHigh.getId());
                    break;
                case R.id.radio_Frame_low:
                case R.id.radio_Frame_std:
                case R.id.radio_Frame_high:
                    mFrameLow.setChecked(v.getId() == mFrameLow.getId());
                    mFrameStd.setChecked(v.getId() == mFrameStd.getId());
                    mFrameHigh.setChecked(v.getId() == mFrameHigh.getId());
                    break;
            }
            String resolution;
            String quality;
            int frameRate;
            if (mResolutionFHD.isChecked()) {
                resolution = "FHD";
            } else if (mResolutionHD.isChecked()) {
                resolution = "HD";
            } else {
                resolution = "SD";
            }
            if (mQualityHigh.isChecked()) {
                quality = "HIGH";
            } else if (mQualityLow.isChecked()) {
                quality = "LOW";
            } else {
                quality = "STD";
            }
            if (mFrameHigh.isChecked()) {
                frameRate = 30;
            } else if (mFrameLow.isChecked()) {
                frameRate = 20;
            } else {
                frameRate = 24;
            }

            // The choice is saved under the current camera ID, and the labels are read back from
            // RecordingOption rather than from the local variables.
            RecordingOption.saveVideoPreference(RecordCameraActivity.this, mCameraID, resolution, frameRate, quality);
            mSelectResolution.setText(RecordingOption.getResolution());
            mSelectQuality.setText(RecordingOption.getQuality());
            mSelectFrameRate.setText(String.format("%d fps", RecordingOption.getFrameRate()));
        }
    };

    private View mCameraOptionView  = null;
    private View mVideoOptionView   = null;

    private View mVideoSelectView   = null;

    private Button mOptionPhoto = null;
    private Button mOptionVideo = null;

    /**
     * Every click first collapses the option panels, then dispatches on which view was clicked.
     * Capture actions are posted to mHandler rather than run here.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectOption();

            if (v == mRecordingButton || v == mRecordingButton2) {
                if (mPreview.isRecording()) {
                    S_Define.postMessage(mHandler, LM_RECORD_STOP, null);
                } else {
                    S_Define.postMessage(mHandler, LM_RECORD_START, null);
                }
            } else if (v == mTakePictureButton || v == mTakePictureButton2) {
                if (!mPreview.isRecording()) {
                    // The image file name is created now, so it survives in mTakeMode if
                    // LM_SNAPSHOT first has to switch the camera into photo mode.
                    String cFileName = MediaUtils.newMediaFile("image", mKey);
                    S_Define.postMessage(mHandler, LM_SNAPSHOT, cFileName);
                }
            } else if (v == mBookmarkButton) {
                // A bookmark needs an active recording. The progress time in ms is truncated to
                // whole seconds, so 65432 ms stores 65, while the toast shows the full formatted
                // duration.
                if (mMediaItem != null && mVideoItem != null) {
                    long nTime = mMediaItem.getProgressTime();
                    String cTime = S_Define.ms2dur(nTime);
                    int sec = (int)(nTime / 1000);
                    mVideoItem.addBookmark(sec);
                    S_Define.showMessage(S_Define.resString(R.string.info_add_bookmark) + cTime);
                }
            } else if (v == mCloseButton) {
                if (mPreview.isRecording()) {
                    // The "CLOSE" tag makes LM_RECORD_STOP post LM_CLOSE after the recording has
                    // been stopped, so the file is finished before the activity closes.
                    S_Define.postMessage(mHandler, LM_RECORD_STOP, "CLOSE");
                } else {
                    S_Define.postMessage(mHandler, LM_CLOSE, null);
                }
            } else if (v == mSwitchCamera) {
                S_Define.postMessage(mHandler, LM_CAMERA_TOGGLE, null);
            } else if (v == mOptionPhoto) {
                showOption("PHOTO");
            } else if (v == mOptionVideo) {
                showOption("VIDEO");
            }
        }
    };

    /**
     * Callbacks from RecordPreview that tie camera events to upload items, counters, server
     * messages and button icons.
     */
    private RecordPreview.OnRecordingListener mOnRecordingListener = new RecordPreview.OnRecordingListener() {
        @Override
        public void onCameraOpened(RecordPreview preview, boolean isOpened) {
            // Controls disabled by LM_CAMERA_OPEN or LM_CAMERA_TOGGLE are re-enabled whether or
            // not the open succeeded.
            setEnableView(true);
            if (isOpened) {
                mRecordingButton.setEnabled(true);
                mTakePictureButton.setEnabled(true);
                mRecordingButton2.setEnabled(true);
                mTakePictureButton2.setEnabled(true);
                mAddress = "";

            } else {
                // Shows the error dialog. Dismissing it through mOnDialogCancel closes the
                // activity after 100 ms.
                S_Define.showErrorAction(mDescription, S_Define.resString(R.string.error_camera_open), S_Define.resString(android.R.string.ok), mOnDialogCancel );
            }
        }

        @Override
        public void onCameraClose(RecordPreview preview) {
        }

        @Override
        public void onRecordStarted(RecordPreview preview, boolean isStarted) {
            // On success the recording UI is shown at once, but the upload work and the icon
            // changes below run only when a connection manager exists.
            if (isStarted) {
                mSetting.setVisibility(View.GONE);
                mRecordingTime.setVisibility(View.VISIBLE);
                mRecordingTime.setText("00:00:00");

                if (mConnMan != null) {
                    if (mMediaItem != null) {
                        mMediaItem.startRecord();

                        // A fresh file key is made for each capture. It is stored as the memo only
                        // when mFileKey is set, and it is sent in the "1715" message.
                        String fileKey = UploadList.newFileKey();

                        // The item uses mUpFileKey from startRecording, which is the same key set
                        // on mMediaItem.
                        mVideoItem = mUploadList.newRealItem(mDomain, mConnMan.zzikgoUrl(), mKey, mUpFileKey, mMediaItem.getFileName(), preview.getRotateDegree());
                        // beginUpdate and endUpdate bracket the setters in try/finally, so
                        // endUpdate runs even if a setter throws.
                        mVideoItem.beginUpdate();
                        try {
                            if (!S_MjUtil.isEmpty(mFileKey)) {
                                mVideoItem.setMemo(fileKey);
                            }

                            if (mMediaItem.isLocation()) {
                                mVideoItem.setLongitude(mMediaItem.getLongitude());
                                mVideoItem.setLatitude(mMediaItem.getLatitude());
                                mVideoItem.setAddress(mMediaItem.getAddress());
                            }

                            mVideoItem.setCaptureStart(mMediaItem.getRecordStart());
                            // The count rises before the description is built, so the first
                            // capture of the session sees a total of 1.
                            ++mVideoCount;
                            refreshItemCount();

                            // Rebuilds the bare file name from its name and extension parts, such
                            // as "clip.mp4" for a full path ending in that name.
                            String fileName = S_Define.getFileName(mMediaItem.getFileName()) + "." + S_Define.getFileExt(mMediaItem.getFileName());

                            // With no mFileKey a "1715" message is sent with a generated
                            // description; otherwise a "1705" message is sent with mFileKey. With
                            // a description, the first capture uses it unchanged and later
                            // captures add the total minus one, so the third capture becomes "Desc
                            // (2)".
                            if (S_MjUtil.isEmpty(mFileKey)) {
                                String desc = "";
                                if (S_MjUtil.isEmpty(mDescription)) {
                                    if (fileName.isEmpty()) {
                                        desc = getString(R.string.no_title);
                                    } else {
                                        desc = DomainList.domainList().nickName();
                                    }
                                } else {
                                    if (mVideoCount + mPhotoCount == 1) {
                                        desc = mDescription;
                                    } else {
                                        desc = String.format("%s (%d)", mDescription, mVideoCount + mPhotoCount - 1);
                                    }
                                }
                                if (mConnMan != null) {
                                    mConnMan.sendMsgServer("1715", S_MjUtil.concat(S_Constant.x01,
                                            DomainList.gMyID, mKey, fileKey, desc, "video", mMember, mUpFileKey));
                                }
                            } else {
                                if (mConnMan != null) {
                                    mConnMan.sendMsgServer("1705", S_MjUtil.concat(S_Constant.x01,
                                            mKey, mFileKey, DomainList.gMyID, mConnMan.nickName(), DomainList.domainList().nickName(), mUpFileKey));
                                }
                            }
                        } finally {
                            mVideoItem.endUpdate();
                        }
                    }

                    // Starts the once-a-second timer label, switches the record buttons to the
                    // stop icon and grays the snapshot icons while recording.
                    startDisplayInfo();
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_record_stop_white_128);
                    mRecordingButton.setImageDrawable(drawable);
                    mRecordingButton2.setImageDrawable(drawable);

                    Drawable snap = getResources().getDrawable(R.drawable.ic_snapshot_gray_120);
                    mTakePictureButton.setImageDrawable(snap);
                    mTakePictureButton2.setImageDrawable(snap);

                    mRecordTitle.setText(mDescription);
                }
            } else {
                // A failed start closes the camera and shows an error dialog; dismissing it closes
                // the activity.
                S_Define.postMessage(mHandler, LM_CAMERA_CLOSE, null);
                S_Define.showErrorAction(mDescription, S_Define.resString(R.string.error_recording_start), S_Define.resString(android.R.string.ok), mOnDialogCancel );
            }
        }

        // Each photo gets its own upload key and file key. Start and end times are both the
        // current time, and the size is read from the saved file.
        @Override
        public void onSnapshot(RecordPreview preview, String fileName) {
            String upFileKey = UploadList.newUploadFileKey();
            String fileKey = UploadList.newFileKey();

            if (mConnMan != null) {
                UploadList.UploadItem item = mUploadList.newRealItem(mDomain, mConnMan.zzikgoUrl(), mKey, upFileKey, fileName, preview.getRotateDegree());
                item.beginUpdate();
                try {
                    if (!S_MjUtil.isEmpty(mFileKey)) {
                        item.setMemo(fileKey);
                    }

                    item.setCaptureStart(System.currentTimeMillis());
                    item.setCaptureEnd(System.currentTimeMillis());
                    item.setFileSize(FileUtils.getFileSize(fileName));
                    item.setCaptureProg("F");

                    // Takes the last path segment, so "a/b/c.jpg" gives "c.jpg", and a name with
                    // no slash gives itself.
                    String[] arFile = fileName.split("/");
                    String strFile = "";
                    if (arFile.length > 0) {
                        strFile = arFile[arFile.length - 1];
                    }

                    MediaUtils.broadcastMediaFile(item);
                    ++mPhotoCount;
                    refreshItemCount();

                    // Same message choice as for video. In the branch with no description and an
                    // empty segment, the first capture gets the untitled string and later ones get
                    // the nickname with the total minus one.
                    if (S_MjUtil.isEmpty(mFileKey)) {
                        String desc = "";
                        if (S_MjUtil.isEmpty(mDescription)) {
                            if (strFile.isEmpty()) {
                                if (mVideoCount + mPhotoCount == 1) {
                                    desc = getString(R.string.no_title);
                                } else {
                                    desc = String.format("%s (%d)", DomainList.domainList().nickName(), mVideoCount + mPhotoCount - 1);
                                }
                            } else {
                                desc = DomainList.domainList().nickName();
                            }
                        } else {
                            if (mVideoCount + mPhotoCount == 1) {
                                desc = mDescription;
                            } else {
                                desc = String.format("%s (%d)", mDescription, mVideoCount + mPhotoCount - 1);
                            }
                        }
                        if (mConnMan != null) {
                            mConnMan.sendMsgServer("1715", S_MjUtil.concat(S_Constant.x01,
                                    DomainList.gMyID, mKey, fileKey, desc, "image", mMember, upFileKey));
                        }
                    } else {
                        if (mConnMan != null) {
                            mConnMan.sendMsgServer("1705", S_MjUtil.concat(S_Constant.x01,
                                    mKey, mFileKey, DomainList.gMyID, mConnMan.nickName(), DomainList.domainList().nickName(), upFileKey));
                        }
                    }
                } finally {
                    // In the finally block the item is always closed for update and posted with
                    // code 10301 to the global service handler, even if building the message
                    // failed.
                    item.endUpdate();
                    S_Define.postMessage(S_Define.gServiceHandler, 10301, item);
                }
            }
        }

        // Stops the timer label, brings the settings button back and hides the recording time.
        @Override
        public void onRecordStop(RecordPreview preview) {
            stopDisplayInfo();
            mSetting.setVisibility(View.VISIBLE);
            mRecordingTime.setVisibility(View.INVISIBLE);

            if (mMediaItem != null) {
                // The recording is marked stopped before its duration and stop time are read for
                // the upload item below.
                MediaUtils.broadcastMediaFile(mMediaItem);
                mMediaItem.setMovieDuration();
                mMediaItem.stopRecord();

                Drawable drawable = getResources().getDrawable(R.drawable.ic_player_record_128);
                mRecordingButton.setImageDrawable(drawable);
                mRecordingButton2.setImageDrawable(drawable);

                Drawable snap = getResources().getDrawable(R.drawable.ic_snapshot_white_120);
                mTakePictureButton.setImageDrawable(snap);
                mTakePictureButton2.setImageDrawable(snap);

                // A duration of 1 or less is reported as an empty recording, and that error dialog
                // also closes the activity.
                if (mMediaItem.getDuration() <= 1) {
                    S_Define.showErrorAction(mDescription, S_Define.resString(R.string.error_recording_zero), S_Define.resString(android.R.string.ok), mOnDialogCancel );
                } else {
                    S_Define.showMessageLong(getString(R.string.info_recording_complete));
                }

                // Copies the final times, duration, size and location into the upload item, then
                // posts it with code 10301 to the service handler.
                if (mVideoItem != null) {
                    mVideoItem.beginUpdate();
                    try {
                        mVideoItem.setCaptureStart(mMediaItem.getRecordStart());
                        mVideoItem.setCaptureEnd(mMediaItem.getRecordStop());

                        mVideoItem.setDuration(mMediaItem.getDuration());
                        mVideoItem.setFileSize(mMediaItem.getFileSize());
                        mVideoItem.setCaptureProg("F");

                        if (mMediaItem.isLocation()) {
                            mVideoItem.setLongitude(mMediaItem.getLongitude());
                            mVideoItem.setLatitude(mMediaItem.getLatitude());
                            mVideoItem.setAddress(mMediaItem.getAddress());
                        }

                    } finally {
                        mVideoItem.endUpdate();
                        S_Define.postMessage(S_Define.gServiceHandler, 10301, mVideoItem);

                        // Both references are cleared only in this branch. Clearing them makes the
                        // display timer task and the bookmark button see no active recording.
                        mVideoItem = null;
                        mMediaItem = null;
                    }
                }
            }
        }

        @Override
        public void onRecordMaxReached(RecordPreview preview, boolean maxDuration, boolean maxFileSize) {
            // A size or duration limit stops recording through LM_RECORD_STOP, just like the
            // button, so orientation is unlocked and the camera returns to photo mode.
            S_Define.postMessage(mHandler, LM_RECORD_STOP, null);
        }

        @Override
        public void onChangeCameraParam(int cameraId) {
            // Runs only when the ID really changes. Both preference sets are loaded for the new
            // camera before LM_CHANGE_CAMERA_PARAM rebuilds the lists and panels.
            if (mCameraID != cameraId) {
                mCameraID = cameraId;
                RecordingOption.loadPhotoPreference(RecordCameraActivity.this, mCameraID);
                RecordingOption.loadVideoPreference(RecordCameraActivity.this, mCameraID);
                S_Define.postMessage(mHandler, LM_CHANGE_CAMERA_PARAM, null);
            }
        }
    };

    /**
     * delayFinish posts mFinishRunnable here. It finishes through LM_CLOSE, so the result code is
     * still set.
     */
    private Handler mDelayHandler = new Handler();
    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            S_Define.postMessage(mHandler, LM_CLOSE, null);
        }
    };

    /**
     * Every error dialog uses this listener, and any result, positive or not, closes the activity
     * after 100 ms.
     */
    S_Define.OnDialogResult mOnDialogCancel = new S_Define.OnDialogResult() {
        @Override
        public void onDialogResult(boolean xResult) {
            delayFinish(100);
        }
    };

    /**
     * The single dispatcher for camera actions. It returns false, so the Handler's own
     * handleMessage also runs; for a plain Handler that does nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String fileName;
            switch (msg.what) {
                case LM_CAMERA_OPEN:
                // Controls stay disabled until onCameraOpened re-enables them. An Integer obj is
                // passed to openCamera; otherwise 100 is passed.
                setEnableView(false);
                if (msg.obj instanceof Integer) {
                    mPreview.openCamera((int)msg.obj);
                } else {
                    mPreview.openCamera(100);
                }
                // A pending capture is handled after the open request. VIDEO re-posts
                // LM_RECORD_START, which now reaches startRecording because the mode is video.
                // PHOTO clears the mode and re-posts LM_SNAPSHOT with the saved path, which now
                // snaps because the mode is photo.
                if ("VIDEO".equals(S_MjUtil.leftOf(mTakeMode, S_Constant.x01))) {
                    S_Define.postMessage(mHandler, LM_RECORD_START, null);
                } else if ("PHOTO".equals(S_MjUtil.leftOf(mTakeMode, S_Constant.x01))) {
                    fileName = S_MjUtil.rightOf(mTakeMode, S_Constant.x01);
                    mTakeMode = "";
                    S_Define.postMessage(mHandler, LM_SNAPSHOT, fileName);
                }
                break;
                case LM_CAMERA_CLOSE:
                // Recording is stopped before the camera is closed, so the recorder is not left
                // running on a closed camera.
                if (mPreview.isRecording()) {
                    mPreview.stopRecord();
                }
                if (mPreview.isOpenCamera()) {
                    mPreview.closeCamera();
                }
                break;
                case LM_RECORD_START:
                // Orientation is locked to the current landscape or portrait side for the length
                // of the recording; LM_RECORD_STOP sets it back to full sensor.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // In photo mode a record request first switches to video with a pending VIDEO
                // mode. The reopen then posts LM_RECORD_START again.
                if (mIsCameraPicture) {
                    mTakeMode = "VIDEO" + S_Constant.x01;
                    switchCamera(false);
                } else {
                    startRecording();
                }
                break;
                case LM_RECORD_STOP:
                // stopRecording also switches back to photo mode, which reopens the camera.
                stopRecording();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                if (msg.obj instanceof String) {
                    if ("CLOSE".equalsIgnoreCase((String)msg.obj)) {
                        S_Define.postMessage(mHandler, LM_CLOSE, null);
                    }
                }
                break;
                case LM_SNAPSHOT:
                // Acts only when obj is a String. In video mode it switches to photo and keeps the
                // path in mTakeMode until the reopen.
                if (msg.obj instanceof String) {
                    fileName = (String)msg.obj;
                    if (!mIsCameraPicture) {
                        mTakeMode = "PHOTO" + S_Constant.x01 + fileName;
                        switchCamera(true);
                    } else {
                        mTakeMode = "";
                        mPreview.snapshot(fileName);
                    }
                }
                break;
                case LM_CLOSE:
                // RESULT_OK is returned when at least one photo or video was captured in this
                // session.
                if (mVideoCount > 0 || mPhotoCount > 0) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
                case LM_CAMERA_TOGGLE:
                // Controls are disabled until onCameraOpened runs for the toggled camera; 100 is
                // passed when no Integer is given.
                setEnableView(false);
                if (msg.obj instanceof Integer) {
                    mPreview.toggleCamera((int)msg.obj);
                } else {
                    mPreview.toggleCamera(100);
                }
                break;
                // The preview fills both size lists for the current camera, then the video and
                // photo panels are rebuilt from them.
                case LM_CHANGE_CAMERA_PARAM:
                mPreview.getPictureSize(mPhotoSizeList);
                mPreview.getVideoSize(mVideoSizeList);
                setRecordingOption();
                setPhotoOptionView(mPhotoSizeList);
                break;
            }
            return false;
        }
    });

    /**
     * Reads the intent extras, builds the views, then starts the camera by switching into photo
     * mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_camera);

        if (!S_Define.isUserAutoRotation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        mUploadList = UploadList.getList();
        mMaxFileSize = S_Define.gMaxRecordSize;
        mMaxDuration = S_Define.gMaxRecordDuration;
        mDomain = getIntent().getStringExtra("DOMAIN");

        // The connection manager is looked up before the public-domain check below, which calls
        // iamAdmin on it.
        mConnMan = DomainList.domainList().getConnMan(mDomain);
        mKey = getIntent().getStringExtra("KEY");
        mFileKey = getIntent().getStringExtra(PARAM_FILE_KEY);
        mMember = getIntent().getStringExtra(PARAM_MEMBER);
        mDescription = getIntent().getStringExtra(PARAM_DESCRIPTION);

        // For non-admins on a public domain, the size limit is capped at gPublicMaxFileSize when
        // it is unlimited (0 or less) or above the cap. With a cap of 100, a configured 0 becomes
        // 100 and a configured 50 stays 50.
        if (S_Define.gPublicDomain.contains(mDomain) && !mConnMan.iamAdmin()) {
            if (S_Define.gMaxRecordSize <= 0 || S_Define.gMaxRecordSize > S_Define.gPublicMaxFileSize) {
                mMaxFileSize = S_Define.gPublicMaxFileSize;
            }
        }

        // Missing extras become empty strings, so the isEmpty checks and message building below
        // see strings.
        if (mFileKey == null) {
            mFileKey = "";
        }
        if (mMember == null) {
            mMember = "";
        }
        if (mDescription == null) {
            mDescription = "";
        }

        if (S_MjUtil.isEmpty(mMember)) {
            mMember = "";
        }

        mAddress = "";

        mTitleView = findViewById(R.id.record_title);

        mRecordTitle = (TextView) findViewById(R.id.txt_record_title);
        mCameraBottomView = findViewById(R.id.layout_button_bottom);
        mCameraRightView = findViewById(R.id.layout_button_right);

        mSurface = (SurfaceView) findViewById(R.id.camera_view);
        mRecordingTime = (TextView) findViewById(R.id.txt_record_time);
        mRecordingTime.setVisibility(View.INVISIBLE);

        mUploadCount = (TextView) findViewById(R.id.txt_count);

        refreshItemCount();

        // The title is the description when given; otherwise the default untitled text for a new
        // post, or the reply text when mFileKey is set.
        if (!S_MjUtil.isEmpty(mDescription)) {
            mRecordTitle.setText(mDescription);
        } else {
            if (S_MjUtil.isEmpty(mFileKey)) {
                mRecordTitle.setText(R.string.default_no_title);
            } else {
                mRecordTitle.setText(R.string.add_reply);
            }
        }

        mSurface.setOnTouchListener(mDelayHideTouchListener);

        mSurface.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    // The navigation bar is visible again; schedule hiding it.
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                }
            }
        });

        mTakePictureButton = (ImageButton) findViewById(R.id.button_take_picture);
        mRecordingButton   = (ImageButton) findViewById(R.id.button_recording_start);
        mTakePictureButton2 = (ImageButton) findViewById(R.id.button_take_picture2);
        mRecordingButton2   = (ImageButton) findViewById(R.id.button_recording_start2);

        // The capture buttons start disabled and are enabled only by a successful onCameraOpened.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_player_record_128);
        mRecordingButton.setImageDrawable(drawable);
        mRecordingButton.setOnClickListener(mOnClickListener);
        mRecordingButton.setEnabled(false);
        mRecordingButton2.setImageDrawable(drawable);
        mRecordingButton2.setOnClickListener(mOnClickListener);
        mRecordingButton2.setEnabled(false);
        mTakePictureButton.setOnClickListener(mOnClickListener);
        mTakePictureButton.setEnabled(false);
        mTakePictureButton2.setOnClickListener(mOnClickListener);
        mTakePictureButton2.setEnabled(false);

        mBookmarkButton = (ImageButton) findViewById(R.id.button_bookmark);
        mBookmarkButton.setVisibility(View.GONE);
        drawable = getResources().getDrawable(R.drawable.ic_bookmark_white_128);
        mBookmarkButton.setImageDrawable(drawable);
        mBookmarkButton.setOnClickListener(mOnClickListener);

        mCloseButton = (ImageButton) findViewById(R.id.button_back);
        mCloseButton.setOnClickListener(mOnClickListener);

        mSwitchCamera = (ImageButton) findViewById(R.id.button_camera_switch);
        mSwitchCamera.setOnClickListener(mOnClickListener);

        mCameraOptionView = findViewById(R.id.camera_option);
        mVideoOptionView = findViewById(R.id.video_option);
        mPhotoOptionView = findViewById(R.id.photo_option);
        mPhotoSizeGroup = (RadioGroup)findViewById(R.id.group_photo_size);

        mOptionPhoto = (Button) findViewById(R.id.button_option_photo);
        mOptionVideo = (Button) findViewById(R.id.button_option_video);

        mOptionPhoto.setOnClickListener(mOnClickListener);
        mOptionVideo.setOnClickListener(mOnClickListener);

        mSetting = (ImageButton) findViewById(R.id.button_setting);
        // Toggles the option panel for the current mode: it closes the panel if it is showing,
        // otherwise it opens it.
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsCameraPicture) {
                    if (mPhotoOptionView.getVisibility() == View.VISIBLE) {
                        showSelectOption();
                    } else {
                        showOption("PHOTO");
                    }
                } else {
                    if (mVideoOptionView.getVisibility() == View.VISIBLE) {
                        showSelectOption();
                    } else {
                        showOption("VIDEO");
                    }
                }
            }
        });

        mVideoSelectView = findViewById(R.id.video_select_option);
        mPhotoSelectView = findViewById(R.id.photo_select_option);

        mSelectResolution = (TextView) findViewById(R.id.txt_select_resolution);
        mSelectQuality = (TextView) findViewById(R.id.txt_select_quality);
        mSelectFrameRate = (TextView) findViewById(R.id.txt_select_frame_rate);
        mSelectPhotoSize = (TextView) findViewById(R.id.txt_select_photo_size);

        // The listener is set before prepareCamera, so any callback made while preparing reaches
        // mOnRecordingListener.
        mPreview = new RecordPreview(this, mSurface);

        mPreview.setOnRecordingListener(mOnRecordingListener);
        mPreview.prepareCamera();
        // The video radio buttons must be bound before setRecordingOption first runs, which
        // happens from LM_CHANGE_CAMERA_PARAM.
        setVideoOptionView();

        // The mode is forced to video and then switched to photo, so switchCamera sees a change
        // and posts the first LM_CAMERA_OPEN.
        mIsCameraPicture = false;
        mTakeMode = "";
        switchCamera(true);

        // Picks the bottom or right button bar for the starting orientation, the same way as
        // onConfigurationChanged; any other orientation value leaves both bars as the layout set
        // them.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCameraBottomView.setVisibility(View.GONE);
            mCameraRightView.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraBottomView.setVisibility(View.VISIBLE);
            mCameraRightView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the photo size radios with IDs counting up from 1000 in list order, which
     * mPhotoSizeChange relies on to index mPhotoSizeList.
     */
    private void setPhotoOptionView(ArrayList<String> list) {
        mPhotoSizeGroup.removeAllViews();

        int nResId = 1000;
        for (String size : list) {
            RadioButton button = new RadioButton(this);
            button.setText(size);
            button.setId(nResId++);
            mPhotoSizeGroup.addView(button);
        }

        setPhotoOption();
    }

    /**
     * Checks the radio whose text matches the saved size. If none matches, it checks the middle
     * entry, so both 5 and 4 sizes give index 2, and sets that size in RecordingOption without
     * saving it.
     */
    private void setPhotoOption() {
        RecordingOption.loadPhotoPreference(this, mCameraID);

        boolean isSelected = false;
        // The listener is detached so checking a button from code does not save the size or reopen
        // the camera.
        mPhotoSizeGroup.setOnCheckedChangeListener(null);
        for (int i = 0; i < mPhotoSizeGroup.getChildCount(); ++i) {
            View child = mPhotoSizeGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                String size = ((RadioButton) child).getText().toString();
                if (size.equals(RecordingOption.getPictureSize())) {
                    ((RadioButton) child).setChecked(true);
                    isSelected = true;
                    break;
                }
            }
        }

        if (!isSelected) {
            if (mPhotoSizeGroup.getChildCount() > 0) {
                int idx = mPhotoSizeGroup.getChildCount() / 2;
                View child = mPhotoSizeGroup.getChildAt(idx);
                if (child instanceof RadioButton) {
                    String size = ((RadioButton) child).getText().toString();
                    ((RadioButton) child).setChecked(true);
                    RecordingOption.setPictureSize(size);
                }
            }
        }

        mSelectPhotoSize.setText(RecordingOption.getPictureSize());
        // Reattached only after the label is updated, so user changes are handled from here on.
        mPhotoSizeGroup.setOnCheckedChangeListener(mPhotoSizeChange);
    }

    /**
     * Binds the nine resolution, quality and frame-rate radios to one click listener, which keeps
     * each group of three exclusive.
     */
    private void setVideoOptionView() {
        mResolutionSD = (RadioButton) findViewById(R.id.radio_Resolution_sd);
        mResolutionHD = (RadioButton) findViewById(R.id.radio_Resolution_hd);
        mResolutionFHD = (RadioButton) findViewById(R.id.radio_Resolution_fhd);

        mQualityLow = (RadioButton) findViewById(R.id.radio_Quality_low);
        mQualityStd = (RadioButton) findViewById(R.id.radio_Quality_std);
        mQualityHigh = (RadioButton) findViewById(R.id.radio_Quality_high);

        mFrameLow = (RadioButton) findViewById(R.id.radio_Frame_low);
        mFrameStd = (RadioButton) findViewById(R.id.radio_Frame_std);
        mFrameHigh = (RadioButton) findViewById(R.id.radio_Frame_high);

        mResolutionSD.setOnClickListener(mOnRecordingOptionClickListener);
        mResolutionHD.setOnClickListener(mOnRecordingOptionClickListener);
        mResolutionFHD.setOnClickListener(mOnRecordingOptionClickListener);

        mQualityLow.setOnClickListener(mOnRecordingOptionClickListener);
        mQualityStd.setOnClickListener(mOnRecordingOptionClickListener);
        mQualityHigh.setOnClickListener(mOnRecordingOptionClickListener);

        mFrameLow.setOnClickListener(mOnRecordingOptionClickListener);
        mFrameStd.setOnClickListener(mOnRecordingOptionClickListener);
        mFrameHigh.setOnClickListener(mOnRecordingOptionClickListener);
    }

    /**
     * Shows only the resolutions whose exact size string the camera reports. INVISIBLE keeps their
     * layout space, so the other buttons do not shift.
     */
    private void setRecordingOption() {
        RecordingOption.loadVideoPreference(this, mCameraID);

        // Only offer the resolutions the camera supports
        mResolutionFHD.setVisibility(mVideoSizeList.contains("1920x1080") ? View.VISIBLE : View.INVISIBLE);
        mResolutionHD.setVisibility(mVideoSizeList.contains("1280x720") ? View.VISIBLE : View.INVISIBLE);
        mResolutionSD.setVisibility(mVideoSizeList.contains("640x480") ? View.VISIBLE : View.INVISIBLE);

        // When the saved resolution is not supported, the first supported one is chosen, trying
        // SD, then HD, then FHD. If none is supported the saved value stays.
        if (!mVideoSizeList.contains(RecordingOption.getResolutionSize())) {
            if (mVideoSizeList.contains("640x480")) {
                RecordingOption.setResolution("SD");
            } else if (mVideoSizeList.contains("1280x720")) {
                RecordingOption.setResolution("HD");
            } else if (mVideoSizeList.contains("1920x1080")) {
                RecordingOption.setResolution("FHD");
            }
        }

        // Checks the radios to match the loaded values; unknown values fall back to SD, 24 fps and
        // STD.
        if (RecordingOption.getResolution().equals("FHD")) {
            mResolutionSD.setChecked(false);
            mResolutionHD.setChecked(false);
            mResolutionFHD.setChecked(true);
        } else if (RecordingOption.getResolution().equals("HD")) {
            mResolutionSD.setChecked(false);
            mResolutionHD.setChecked(true);
            mResolutionFHD.setChecked(false);
        } else {
            mResolutionSD.setChecked(true);
            mResolutionHD.setChecked(false);
            mResolutionFHD.setChecked(false);
        }
        if (RecordingOption.getFrameRate() == 30) {
            mFrameLow.setChecked(false);
            mFrameStd.setChecked(false);
            mFrameHigh.setChecked(true);
        } else if (RecordingOption.getFrameRate() == 20) {
            mFrameLow.setChecked(true);
            mFrameStd.setChecked(false);
            mFrameHigh.setChecked(false);
        } else {
            mFrameLow.setChecked(false);
            mFrameStd.setChecked(true);
            mFrameHigh.setChecked(false);
        }
        if (RecordingOption.getQuality().equals("HIGH")) {
            mQualityLow.setChecked(false);
            mQualityStd.setChecked(false);
            mQualityHigh.setChecked(true);
        } else if (RecordingOption.getQuality().equals("LOW")) {
            mQualityLow.setChecked(true);
            mQualityStd.setChecked(false);
            mQualityHigh.setChecked(false);
        } else {
            mQualityLow.setChecked(false);
            mQualityStd.setChecked(true);
            mQualityHigh.setChecked(false);
        }

        mSelectResolution.setText(RecordingOption.getResolution());
        mSelectQuality.setText(RecordingOption.getQuality());
        mSelectFrameRate.setText(String.format("%d fps", RecordingOption.getFrameRate()));
    }

    /**
     * Does nothing when the requested mode is already active. Otherwise it collapses the panels,
     * sets up that mode's options, records the mode in RecordingOption and reopens the camera.
     */
    private void switchCamera(boolean isOn) {
        if (mIsCameraPicture != isOn) {
            mIsCameraPicture = isOn;

            showSelectOption();

            if (mIsCameraPicture) {
                // With no saved picture size, the first size the camera reported is both set and
                // saved for this camera ID.
                if (S_MjUtil.isEmpty(RecordingOption.getPictureSize())) {
                    if (mPhotoSizeList.size() > 0) {
                        RecordingOption.setPictureSize(mPhotoSizeList.get(0));
                        RecordingOption.savePicturePreference(this, mCameraID, mPhotoSizeList.get(0));
                    }
                }
                setPhotoOption();
                RecordingOption.setTakePicture();
            } else {
                // Video mode shows the video selector row in place of the photo one.
                mPhotoSelectView.setVisibility(View.GONE);
                mVideoSelectView.setVisibility(View.VISIBLE);
                setRecordingOption();
                RecordingOption.setTakeVideo();
            }
            S_Define.postMessage(mHandler, LM_CAMERA_OPEN, 0);
        }
    }

    /**
     * Closes every option panel, shows the selector row for the current mode and brings back the
     * camera switch button.
     */
    private void showSelectOption() {
        mCameraOptionView.setVisibility(View.GONE);
        if (mPhotoOptionView != null) {
            mPhotoOptionView.setVisibility(View.GONE);
        }
        if (mPhotoOptionView != null) {
            mVideoOptionView.setVisibility(View.GONE);
        }

        if (mIsCameraPicture) {
            if (mPhotoSelectView != null) {
                mPhotoSelectView.setVisibility(View.VISIBLE);
            }
            if (mVideoSelectView != null) {
                mVideoSelectView.setVisibility(View.GONE);
            }
        } else {
            if (mPhotoSelectView != null) {
                mPhotoSelectView.setVisibility(View.GONE);
            }
            if (mVideoSelectView != null) {
                mVideoSelectView.setVisibility(View.VISIBLE);
            }
        }
        mSwitchCamera.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the option container and highlights the chosen tab with a filled background and black
     * text. Any value other than PHOTO or VIDEO (any case) opens the container with no tab change.
     * The camera switch button is hidden while the panel is open.
     */
    private void showOption(String opt) {
        if (mPhotoSelectView != null) {
            mPhotoSelectView.setVisibility(View.GONE);
        }
        if (mVideoSelectView != null) {
            mVideoSelectView.setVisibility(View.GONE);
        }

        mCameraOptionView.setVisibility(View.VISIBLE);

        if ("PHOTO".equalsIgnoreCase(opt)) {
            mOptionPhoto.setBackgroundResource(R.drawable.shape_gray_fillroundrect);
            mOptionPhoto.setTextColor(getResources().getColor(R.color.Black));
            mOptionVideo.setBackgroundResource(R.drawable.shape_gray_roundrect);
            mOptionVideo.setTextColor(getResources().getColor(R.color.White));

            if (mPhotoOptionView != null) {
                mPhotoOptionView.setVisibility(View.VISIBLE);
            }
            if (mPhotoOptionView != null) {
                mVideoOptionView.setVisibility(View.GONE);
            }
        } else if ("VIDEO".equalsIgnoreCase(opt)) {
            mOptionPhoto.setBackgroundResource(R.drawable.shape_gray_roundrect);
            mOptionPhoto.setTextColor(getResources().getColor(R.color.White));
            mOptionVideo.setBackgroundResource(R.drawable.shape_gray_fillroundrect);
            mOptionVideo.setTextColor(getResources().getColor(R.color.Black));

            if (mPhotoOptionView != null) {
                mPhotoOptionView.setVisibility(View.GONE);
            }
            if (mPhotoOptionView != null) {
                mVideoOptionView.setVisibility(View.VISIBLE);
            }
        }

        mSwitchCamera.setVisibility(View.GONE);
    }

    /**
     * The format string receives the photo count first and the video count second.
     */
    private void refreshItemCount() {
        mUploadCount.setText(getString(R.string.photo_video_count, mPhotoCount, mVideoCount));
    }

    /**
     * The pending mode is cleared first, so a start that does nothing is not retried on the next
     * camera open. Nothing happens unless the camera is open and not already recording.
     */
    private void startRecording() {
        mTakeMode = "";
        if (!mPreview.isRecording() && mPreview.isOpenCamera()) {
            mUpFileKey = UploadList.newFileKey();
            String cFileName = MediaUtils.newMediaFile("video", mKey);

            // An empty name means the video file could not be created; the error dialog closes the
            // activity.
            if (cFileName.isEmpty()) {
                S_Define.showErrorAction(mDescription, S_Define.resString(R.string.error_recording_create), S_Define.resString(android.R.string.ok), mOnDialogCancel );
            } else {
                mMediaItem = new MediaUtils.MediaItem("video");
                mMediaItem.setTitle(mDescription);
                mMediaItem.setFileName(cFileName);
                mMediaItem.setKey(mKey);
                mMediaItem.setUpFileKey(mUpFileKey);
                // Location values are copied as they are, and may be empty or null; mAddress is
                // reset to "" whenever the camera opens.
                mMediaItem.setAddress(mAddress);
                mMediaItem.setLatitude(mLatitude);
                mMediaItem.setLongitude(mLongitude);

                if (mMediaItem != null) {
                    mPreview.startRecord(mMediaItem.getFileName(), mMaxDuration, mMaxFileSize);
                }
            }
        }
    }

    private void stopRecording() {
        if (mPreview.isRecording()) {
            mPreview.stopRecord();
        }

        switchCamera(true);
    }

    private void closeCamera() {
        mPreview.closeCamera();
    }

    private Timer mDisplayTimer;

    /**
     * Any running timer is cancelled first, so at most one task updates the label. The task runs
     * on the timer's own thread every 1000 ms after a 1000 ms delay. It copies mMediaItem and
     * mVideoItem into locals because the main thread may clear them meanwhile.
     */
    private void startDisplayInfo() {
        if (mDisplayTimer != null) {
            stopDisplayInfo();
        }

        mDisplayTimer = new Timer();
        mDisplayTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final MediaUtils.MediaItem mediaItem = mMediaItem;
                if (mediaItem != null) {
                    final long nSize = mediaItem.getFileSize();
                    final long nTime = mediaItem.getProgressTime();
                    long nSend = 0;
                    int nRate = 0;

                    final UploadList.UploadItem videoItem = mVideoItem;
                    if (videoItem != null) {
                        nSend = videoItem.getUploadSize();
                    }

                    if (nSize > 0) {
                        // The upload ratio is in hundredths of a percent, so 250 of 1000 bytes
                        // gives 2500; the nSize check avoids dividing by zero.
                        nRate = (int)(10000 * nSend / nSize);
                    }

                    final String playTime;
                    // With a duration limit the label counts down: a limit of 60000 and progress
                    // of 15000 show the formatted 45000. Without a limit it shows the elapsed
                    // time.
                    if (mMaxDuration > 0) {
                        playTime = S_Define.ms2dur(mMaxDuration - nTime);
                    } else {
                        playTime = S_Define.ms2dur(nTime);
                    }

                    // Views may only be changed on the main thread, so the label update is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordingTime.setText(playTime);
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Cancels and drops the timer; a second call finds it null and does nothing.
     */
    private void stopDisplayInfo() {
        if (mDisplayTimer != null) {
            mDisplayTimer.cancel();
            mDisplayTimer = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * When stopping while recording, the recording is finished, the camera is closed, and both the
     * LM_CAMERA_OPEN queued by stopRecording's mode switch and any open in progress are cancelled,
     * so the camera is not reopened in the background.
     */
    @Override
    protected void onStop() {
        if (mPreview.isRecording()) {
            stopRecording();
            closeCamera();
            mHandler.removeMessages(LM_CAMERA_OPEN);
            mPreview.cancelOpenCamera();
        } else {
            closeCamera();
        }

        // The launcher handler, when set, is told with code 301 and this class.
        if (S_Define.gLauncherHandler != null) {
            S_Define.postMessage(S_Define.gLauncherHandler, 301, RecordCameraActivity.class);
        }

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A completed recording closes the screen after 100 ms; otherwise the camera is reopened
        // with argument 200.
        if (mPreview.isRecordingComplete()) {
            delayFinish(100);
        } else {
            mPreview.openCamera(200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity as the global top activity.
        S_Define.gTopActivity = this;
    }

    /**
     * Releases the camera and cancels pending opens before dropping the preview, then stops the
     * timer and posts code 11201 with mKey to the service handler.
     */
    @Override
    protected void onDestroy() {
        if (mPreview.isRecording()) {
            stopRecording();
        }
        closeCamera();
        mHandler.removeMessages(LM_CAMERA_OPEN);
        mPreview.cancelOpenCamera();
        mPreview = null;
        stopDisplayInfo();

        S_Define.postMessage(S_Define.gServiceHandler, 11201, mKey);

        if (S_Define.gLauncherHandler != null) {
            S_Define.postMessage(S_Define.gLauncherHandler, 302, RecordCameraActivity.class);
        }

        super.onDestroy();
    }

    /**
     * Swaps between the bottom and right button bars for the new orientation, then has the preview
     * recompute its display rotation and window position.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCameraBottomView.setVisibility(View.GONE);
            mCameraRightView.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraBottomView.setVisibility(View.VISIBLE);
            mCameraRightView.setVisibility(View.GONE);
        }
        mPreview.setCameraDisplayOrientation();
        mPreview.resetWindowPos();
    }

    /**
     * Back is routed through LM_CLOSE, so the result code is set before finishing.
     */
    @Override
    public void onBackPressed() {
        S_Define.postMessage(mHandler, LM_CLOSE, null);
    }

    /**
     * Schedules a call to hide() in delayMillis milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    /**
     * Any pending finish is removed before a new one is posted, so repeated error dialogs trigger
     * only one close.
     */
    private void delayFinish(int delayMillis) {
        mDelayHandler.removeCallbacks(mFinishRunnable);
        mDelayHandler.postDelayed(mFinishRunnable, delayMillis);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Enables or disables the title, both option panels and both button bars, including all their
     * children.
     */
    private void setEnableView(boolean enable) {
        enableChildView(mTitleView, enable);
        enableChildView(mVideoOptionView, enable);
        enableChildView(mPhotoOptionView, enable);
        enableChildView(mCameraBottomView, enable);
        enableChildView(mCameraRightView, enable);
    }

    /**
     * Recurses depth-first through ViewGroups, so nested buttons change too; the view passed in
     * must not be null.
     */
    private void enableChildView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;
            for ( int idx = 0; idx < group.getChildCount(); idx++ )
                enableChildView( group.getChildAt(idx), enabled );
        }
    }

}
