/*
 * Records microphone audio to an MP3 file and, once a take ends, registers it for upload and
 * notifies the server about it. The start and stop buttons drive a RecMicToMp3 recorder, which
 * reports its progress as message codes to mHandler. That handler runs the elapsed-time timer,
 * swaps the buttons and, when a take finishes, calls startUpload. Intent extras decide whether the
 * take becomes a new message (no file key) or a reply to an existing file key. Failure codes set
 * mIsRecordFail so that startUpload skips a failed take, and mAudioCount decides the result
 * returned on back.
 */
package com.bradevo.zzikgo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.bradevo.inframeeting.S_NewConnectionManager;
import com.uraroji.garage.RecMicToMp3;

import bradevo.iseeusee.R;

import java.util.Timer;
import java.util.TimerTask;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

public class RecordAudioActivity extends ActionBarActivity {

	/**
	 * Intent extra keys read in onCreate; the caller also passes the domain under "DOMAIN".
	 */
	public static final String PARAM_KEY = "KEY";
	public static final String PARAM_FILE_KEY = "FILE_KEY";
	public static final String PARAM_MEMBER = "MEMBER";
	public static final String PARAM_DESCRIPTION = "DESC";

	private String mDomain = "";
	private S_NewConnectionManager mConnMan = null;
	private String mKey = "";
	/**
	 * Empty means each take is posted as a new message; non-empty means each take is a reply to
	 * this file key.
	 */
	private String mFileKey = "";
	private String mMember = "";
	private String mDescription = "";

	private TextView mStatusText;
	private ImageButton mRecordStart;
	private ImageButton mRecordStop;

	private TextView mRecordText;
	private Timer mRecordTimer;
	/**
	 * Wall-clock millis when the timer started, or 0 while idle; the time display and startUpload
	 * both read it.
	 */
	private long mRecordStartTime = 0;

	private UploadList mUploadList = null;
	private String mFileName = null;
	/**
	 * Set by every recorder failure code and cleared at each start; startUpload skips the file
	 * while it is true.
	 */
	private boolean mIsRecordFail = false;
	/**
	 * Counts the takes handed to upload on this screen; it numbers later titles and selects the
	 * back result.
	 */
	private int mAudioCount = 0;
	
	private RecMicToMp3 mRecordMic2Mp3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_audio);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mUploadList = UploadList.getList();
		mDomain = getIntent().getStringExtra("DOMAIN");
		mConnMan = DomainList.domainList().getConnMan(mDomain);
		mKey = getIntent().getStringExtra(PARAM_KEY);
		mFileKey = getIntent().getStringExtra(PARAM_FILE_KEY);
		mMember = getIntent().getStringExtra(PARAM_MEMBER);
		mDescription = getIntent().getStringExtra(PARAM_DESCRIPTION);
		// Missing extras become empty strings, so the isEmpty checks below see "" rather than
		// null.
		if (mFileKey == null)
			mFileKey = "";
		if (mMember == null)
			mMember = "";
		if (mDescription == null)
			mDescription = "";

		mStatusText = (TextView) findViewById(R.id.text_status);
		mRecordStart = (ImageButton) findViewById(R.id.button_record_start);
		mRecordStop = (ImageButton) findViewById(R.id.button_record_stop);

		mRecordText = (TextView) findViewById(R.id.text_record_time);
		mRecordText.setText("00:00:00");

		mRecordStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button disables itself at once so a double tap cannot start or stop twice;
				// toggleButton re-enables it when the recorder reports back.
				mRecordStart.setEnabled(false);
				startVoiceRecord();
			}
		});

		mRecordStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRecordStop.setEnabled(false);
				stopVoiceRecord();
			}
		});

		mRecordMic2Mp3 = new RecMicToMp3();
		// The recorder reports its status by posting to mHandler, so the buttons and timer follow
		// those codes rather than the clicks.
		mRecordMic2Mp3.setHandle(mHandler);
		
		if (getSupportActionBar() != null) {
			// Title priority: the description first, then the default title for a new message,
			// then the reply label when a file key is given.
			if (!S_MjUtil.isEmpty(mDescription))
				getSupportActionBar().setTitle(mDescription);
			else if (S_MjUtil.isEmpty(mFileKey))
				getSupportActionBar().setTitle(R.string.default_no_title);
			else
				getSupportActionBar().setTitle(R.string.add_reply);
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDestroy() {
		stopVoiceRecord();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// OK tells the caller that at least one take was handed to upload; otherwise the result is
		// CANCELED.
		if (mAudioCount > 0)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);

		finish();
	}

	private void startVoiceRecord() {
		// A take that is still running is stopped before a new file is started.
		if (mRecordMic2Mp3.isRecording()) {
			mRecordMic2Mp3.stop();
		}
		
		mIsRecordFail = false;
		// A fresh file is made for each take from the "audio" type and mKey; mFileName stays set
		// after stop so startUpload can find it.
		mFileName = MediaUtils.newMediaFile("audio", mKey);
		mRecordMic2Mp3.start(mFileName, 8000);
	}

	private void stopVoiceRecord() {
		if (mRecordMic2Mp3.isRecording()) {
			mRecordMic2Mp3.stop();
		}
	}

	private void startUpload() {
		// Nothing is uploaded after a failure code, without a file name, or when the domain had no
		// connection manager.
		if (mIsRecordFail || S_MjUtil.isEmpty(mFileName) || mConnMan == null)
			return;
		
		String fileKey = UploadList.newFileKey();
		String upFileKey = UploadList.newUploadFileKey();
		
		UploadList.UploadItem item = mUploadList.newRealItem(mDomain, mConnMan.zzikgoUrl(), mKey, upFileKey, mFileName, 0);
		
		MediaUtils.broadcastMediaFile(item);

		// Edits are bracketed by beginUpdate and endUpdate in try/finally, so the item is closed
		// and posted to the service handler with code 10301 even if a step throws.
		item.beginUpdate();
		try {
			// Only a new message gets the freshly made file key as its memo; a reply refers to the
			// parent key in mFileKey instead.
			if (S_MjUtil.isEmpty(mFileKey)) {
				item.setMemo(fileKey);
			}
			// The capture start is the time the timer began when the recorder reported the start.
			item.setCaptureStart(mRecordStartTime);
			item.setCaptureEnd(System.currentTimeMillis());
			item.setFileSize(FileUtils.getFileSize(mFileName));
			item.setCaptureProg("F");
			item.setDuration(MediaUtils.getDuration(mFileName));
			// The count is raised before the title is built, so the first take sees 1.
			mAudioCount++;
			String strFileName = S_Define.getFileName(mFileName) + "." + S_Define.getFileExt(mFileName);
			
			if (S_MjUtil.isEmpty(mFileKey)) {
				// Message
				String desc;
				// Without a description the title is the nickname, or the no-title string. With
				// one, the first take uses it as is and later takes add a counter; for example,
				// the third take with "Memo" gives "Memo (2)".
				if (S_MjUtil.isEmpty(mDescription)) {
					if (strFileName.isEmpty())
						desc = getString(R.string.no_title);
					else
						desc = DomainList.domainList().nickName();
				}
				else if (mAudioCount == 1)
					desc = mDescription;
				else
					desc = String.format("%s (%d)", mDescription, mAudioCount - 1);
				
				if (mConnMan != null) {
					// Fields are joined with the S_Constant.x01 separator and include the new file
					// key, the title, the media type and the upload file key.
					mConnMan.sendMsgServer("1715", S_MjUtil.concat(S_Constant.x01, 
							DomainList.gMyID, mKey, fileKey, desc,
							"audio", mMember, upFileKey));
				}
				
			} else {
				// Reply
				if (mConnMan != null) {
					// The reply carries mKey and the parent file key, the user id, both nicknames
					// and the upload file key.
					mConnMan.sendMsgServer("1705", S_MjUtil.concat(S_Constant.x01, mKey, mFileKey, 
							DomainList.gMyID, mConnMan.nickName(), DomainList.domainList().nickName(), upFileKey));
				}
			}
		} finally {
			item.endUpdate();
			S_Define.postMessage(S_Define.gServiceHandler, 10301, item);
		}
	}

	/**
	 * An existing timer is cancelled first, so only one task ticks.
	 */
	private void startRecordTimer() {
		if (mRecordTimer != null)
			stopRecordTimer();
		
		mRecordStartTime = System.currentTimeMillis();
		mRecordTimer = new Timer();
		// The task ticks every 500 ms on the Timer thread and only posts REFRESH_RECORDING_TIME,
		// so the TextView is changed from mHandler rather than from that thread.
		mRecordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				S_Define.postMessage(mHandler, REFRESH_RECORDING_TIME, null);
			}
		}, 500, 500);
	}

	private void stopRecordTimer() {
		if (mRecordTimer != null) {
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
		
		// Zeroing the start time and posting one refresh makes the display fall back to 00:00:00.
		mRecordStartTime = 0;
		S_Define.postMessage(mHandler, REFRESH_RECORDING_TIME, null);
	}
	
	/**
	 * Negative, so it differs from the recorder codes 0 to 8 handled in the switch.
	 */
	private final static int REFRESH_RECORDING_TIME = -999;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // recording started
				mStatusText.setText(R.string.recording);
				startRecordTimer();
				toggleButton(true);
				break;

			case 1: // recording finished
				mStatusText.setText("");
				// The upload must run before stopRecordTimer, because that call zeroes
				// mRecordStartTime, which startUpload reads as the capture start.
				startUpload();
				stopRecordTimer();
				toggleButton(false);
				break;

			// Codes 2 to 8 are failures: each marks the take as failed, clears the status, shows
			// its own message and brings back the start button.
			case 2:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.recording_not_started));
				toggleButton(false);
				break;

			case 3:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.could_not_create_file));
				toggleButton(false);
				break;

			case 4:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.could_not_start_recording));
				toggleButton(false);
				break;

			case 5:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.can_not_record));
				toggleButton(false);
				break;

			case 6:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.encoding_failed));
				toggleButton(false);
				break;

			case 7:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.file_write_failed));
				toggleButton(false);
				break;

			case 8:
				mIsRecordFail = true;
				mStatusText.setText("");
				S_Define.showMessage(getString(R.string.file_close_failed));
				toggleButton(false);
				break;
				
			case REFRESH_RECORDING_TIME:
				if (mRecordStartTime > 0) {
					// Elapsed whole seconds are split into h:m:s; for example, 3725 s gives min 62
					// and sec 5, then hour 1 and min 2, shown as 01:02:05.
					int sec = (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
					int min = sec / 60;
					sec %= 60;
					int hour = min / 60;
					min %= 60;
					mRecordText.setText(String.format("%02d:%02d:%02d", hour, min, sec));
				}
				else
					mRecordText.setText("00:00:00");
				break;
			}
		}
	};

	/**
	 * Shows one of the two buttons and re-enables the one shown, undoing the setEnabled(false)
	 * from its click handler.
	 */
	private void toggleButton(boolean isRecording) {
		if (isRecording) {
			mRecordStop.setVisibility(View.VISIBLE);
			mRecordStart.setVisibility(View.GONE);
			mRecordStop.setEnabled(true);

		} else {
			mRecordStop.setVisibility(View.GONE);
			mRecordStart.setVisibility(View.VISIBLE);
			mRecordStart.setEnabled(true);
		}
	}
}
