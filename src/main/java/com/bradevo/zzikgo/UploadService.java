/*
 * Runs uploads as a started, unbound service that holds at most one FileUploader working on items
 * from the shared UploadList. Each start intent carries a method name and, for cancel, an item key
 * and a file key. onStartCommand dispatches on the method to start, stop or cancel the uploader,
 * and reports each outcome by posting a numeric message with the item, or null, to
 * S_Define.gServiceHandler. Creation, each start and destruction are posted with the service
 * itself. A missing intent, missing extras or an unknown method all take the default branch, which
 * starts the next valid item when idle.
 */
package com.bradevo.zzikgo;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bradevo.inframeeting.S_Define;
import com.bradevo.zzikgo.UploadList.UploadItem;

public class UploadService extends Service {

	public static final String METHOD_STOP = "stop";
	public static final String METHOD_UPLOAD = "upload";
	public static final String METHOD_FORCE_UPLOAD = "force_upload";

	public static final String METHOD_CANCEL = "cancel";
	public static final String METHOD_STOP_SERVICE = "stop_service";
	public static final String METHOD_GET = "get";

	public static final String PRAM_METHOD = "method";
	public static final String PRAM_KEY = "key";
	public static final String PRAM_FILE_KEY = "file_key";
	
	private boolean mIsStop  = false;
	private Thread mThread = null;

	private UploadList mUploadList = null;
	private FileUploader mFileUploader = null;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start it with intents; they cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mUploadList = UploadList.getList();
		
		S_Define.postMessage(S_Define.gServiceHandler,
				10101, this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Bundle tBundle = null;

		if( intent != null ) {
			tBundle = intent.getExtras();
		}

		String tMsg = "";
		String tKey = "";
		String tFileKey = "";
		
		if( tBundle != null ) {
			// A key missing from the extras yields null; the equals checks below are called on the
			// constants, so a null method matches none of them and takes the default branch.
			tMsg = tBundle.getString(PRAM_METHOD);
			tKey = tBundle.getString(PRAM_KEY);
			tFileKey = tBundle.getString(PRAM_FILE_KEY);
		}

		// 메시지에 따라서 처리하는 방식을 달리한다.
		if( METHOD_STOP_SERVICE.equals(tMsg) ) {
			// Stops the current upload without posting an item, then ends the service; the
			// uploader is already cleared when onDestroy runs.
			mIsStop = true;
			if( mFileUploader != null ) {
				mFileUploader.stop();
				mFileUploader = null;
			}
			stopSelf();
		} else {
			mIsStop = false;
			
			if( METHOD_STOP.equals(tMsg) ) {
				// 현재 업로드를 중지하고, 작업만 없앤다.
				if( mFileUploader == null ) {
					S_Define.postMessage(S_Define.gServiceHandler, 10208, null);
				} else {
					UploadItem tItem = mFileUploader.getUploadItem();
					mFileUploader.stop();
					mFileUploader = null;
					S_Define.postMessage(S_Define.gServiceHandler, 10208, tItem);
				}
			} else if( METHOD_CANCEL.equals(tMsg) ) {
				// 현재 업로드 중인 아이템이 지정된 아이템이면 취소한다.
				if( mFileUploader == null ) {
					S_Define.postMessage(S_Define.gServiceHandler, 10209, null);
				} else {
					UploadItem tItem = mFileUploader.getUploadItem();
					// Cancels only when both keys match the running item; on a mismatch nothing is
					// posted and the upload goes on.
					if( tItem.getKey().equals(tKey) && tItem.getUpFileKey().equals(tFileKey) ) {
						mFileUploader.cancel();
						mFileUploader = null;
						S_Define.postMessage(S_Define.gServiceHandler, 10209, tItem);
					} 
				} 
			} else if( METHOD_GET.equals(tMsg) ) {
				// 현재 업로드 중인 아이템을 알려준다.
				if( mFileUploader == null ) {
					S_Define.postMessage(S_Define.gServiceHandler, 10212, null);
				} else {
					S_Define.postMessage(S_Define.gServiceHandler, 10212, mFileUploader.getUploadItem() );
				} 
			} else if( METHOD_FORCE_UPLOAD.equals(tMsg) ) {
				// 현재 업로드를 멈추고, 다시 등록된 순서대로 업로드를 시킨다.
				if( mFileUploader == null ) {
					// getUploadValid picks the next item; when there is none, only a message with
					// null is posted.
					UploadItem tItem = mUploadList.getUploadValid();
					
					if( tItem != null ) {
						mFileUploader = new FileUploader(this, tItem);
						mFileUploader.start();
					} else {
						S_Define.postMessage(S_Define.gServiceHandler, 10216, null);
					}
				} else {
					// A running upload is stopped before the next valid item is picked and
					// started.
					mFileUploader.stop();
					mFileUploader = null;
					UploadItem tItem = mUploadList.getUploadValid();
					if( tItem != null ) {
						mFileUploader = new FileUploader(this, tItem);
						mFileUploader.start();
						S_Define.postMessage(S_Define.gServiceHandler, 10207, tItem);
					} else {
						S_Define.postMessage(S_Define.gServiceHandler, 10216, null);
					}
				}
				
			} else {
				// 그렇지 않으면, 업로드를 실행한다.
				if( mFileUploader == null ) {
					UploadItem tItem = mUploadList.getUploadValid();
					
					if( tItem != null ) {
						mFileUploader = new FileUploader(this, tItem);
						mFileUploader.start();
					} else {
						S_Define.postMessage(S_Define.gServiceHandler, 10216, null);
					}
				} else {
					// While an upload is running, the current item is reported and no second
					// uploader is started.
					UploadItem tItem = mFileUploader.getUploadItem();
					S_Define.postMessage(S_Define.gServiceHandler, 10212, tItem );
				}
			}
		}

		// The default implementation calls onStart, which posts the start message, and returns a
		// sticky start mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		S_Define.postMessage(S_Define.gServiceHandler,
				10102, this);
		
	}
	
	@Override
	public void onDestroy() {
		// 업로드 큐를 멈춘다.
		if( mFileUploader != null ) {
			mFileUploader.getUploadItem();
			mFileUploader.stop();
		}
		S_Define.postMessage(S_Define.gServiceHandler,
				10103, this);
		super.onDestroy();
	}

}
