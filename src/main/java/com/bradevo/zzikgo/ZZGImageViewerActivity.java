/*
 * Shows one image full screen from the "URL" and "TITLE" intent extras. onCreate derives a cache
 * file path under S_Define.gInternalImageDir and starts ASyncImageDownload, which reuses that file
 * if present or fetches it by HTTP GET, and reports a code and detail joined by the S_Constant.x01
 * separator. onPostExecute splits that result and either loads the file into the zoomable view or
 * shows the message text. Taps toggle between a hidden, immersive state and a shown state with the
 * action bar and controls, timed through runnables on mHideHandler, and the close button sets a
 * flag the download loop polls.
 */
package com.bradevo.zzikgo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bradevo.inframeeting.S_Define;

import bradevo.iseeusee.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

/**
 * 이미지 Viewer 화면을 표시한다.
 */
public class ZZGImageViewerActivity extends Activity {

	private static final boolean AUTO_HIDE 							= true; // Whether or not the system UI should be auto-hidden after AUTO_HIDE_DELAY_MILLIS milliseconds.
	private static final int AUTO_HIDE_DELAY_MILLIS 				= 3000; // Delay in milliseconds before the UI is hidden again after an interaction.

	/**
	 * Delay before show() brings back the action bar and controls, after the system bars.
	 */
	private static final int UI_ANIMATION_DELAY 					= 300;
	
	/**
	 * Created on the main thread, so every runnable posted here touches views on the UI thread.
	 */
	private final Handler mHideHandler 								= new Handler();
	private View mControlsView;
	private SubsamplingScaleImageView mImageView;
	private TextView mTextMessage;
	private String mImageUrl										= "";
	private String mLocalUrl										= "";
	private String mTitle											= "";
	/**
	 * Decides what toggle does; starts true, and the first hide comes from onPostCreate after 100
	 * ms.
	 */
	private boolean mVisible;
	
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			// Delayed removal of status and navigation bar
			// Note that some of these constants are new as of API 16 (Jelly Bean) and API 19 (KitKat). It is safe to use them,
			// as they are inlined at compile-time and do nothing on pre-KitKat devices.
			mImageView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LOW_PROFILE		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION		| View.SYSTEM_UI_FLAG_FULLSCREEN		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
		}
	};

	/**
	 * Posted only by show(); hide() removes it, so hiding within the 300 ms delay keeps the action
	 * bar from reappearing.
	 */
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {			
			ActionBar cActionBar = ZZGImageViewerActivity.this.getActionBar();
			if( cActionBar != null ) {
				cActionBar.show();
			}			
			mControlsView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Volatile because the close button writes it on the UI thread while doInBackground reads it
	 * on a worker thread.
	 */
	private volatile boolean mIsDownloadCancel		= false;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (AUTO_HIDE) {
				delayedHide(AUTO_HIDE_DELAY_MILLIS);
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_zzgimage_viewer);
		
		mImageUrl		= getIntent().getStringExtra("URL");	
		mTitle			= getIntent().getStringExtra("TITLE");	
		mLocalUrl		= "";
		
		if( S_MjUtil.isEmpty(mImageUrl)) {
			mImageUrl	= "";
		}
		else {
			// The cache file name comes from mImageUrl through S_MjUtil.rightOfR with "/", and
			// doInBackground checks this file before touching the network.
			File cFile = new File(S_Define.gInternalImageDir, S_MjUtil.rightOfR(mImageUrl , "/"));
			mLocalUrl = cFile.getAbsolutePath();
		}

		mVisible		= true;
		mControlsView	= findViewById(R.id.fullscreen_content_controls);
		mImageView		= (SubsamplingScaleImageView) findViewById(R.id.image_view);
		mTextMessage 	= (TextView) findViewById(R.id.text_message);
		mTextMessage.setVisibility(View.GONE);
		
		// Any load error shows its message in mTextMessage; only a successful load hides the
		// progress indicator here.
		mImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
			
			@Override public void onTileLoadError(Exception e)			{
				if( e != null ) {
					showError(e.getMessage());
				}
			}
			@Override public void onReady()								{}
			@Override public void onPreviewReleased()					{}
			@Override public void onImageLoadError(Exception e)			{
				if( e != null ) {
					showError(e.getMessage());
				}
			}
			@Override public void onImageLoaded() {
				
				findViewById(R.id.progress).setVisibility(View.GONE);
				mTextMessage.setVisibility(View.GONE);
			}

			@Override
			public void onPreviewLoadError(Exception e) {
				if( e != null ) {
					showError(e.getMessage());
				}
			}
		});
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});
		mTextMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle();
			}
		});

		mImageView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A clear HIDE_NAVIGATION bit means the navigation bar is showing again, so hiding
				// is rescheduled for 3000 ms later.
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					if (AUTO_HIDE) {
						delayedHide(AUTO_HIDE_DELAY_MILLIS);
					}
				}
			}
		});

		// Starts GONE even though mVisible is true; show() makes the controls visible.
		mControlsView.setVisibility(View.GONE);
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Set before finish so the download loop stops after its current chunk and deletes
				// the partial file.
				mIsDownloadCancel = true;
				finish();
			}
		});

		ActionBar cActionBar = getActionBar();
		if( cActionBar != null ) {
			if( S_MjUtil.isEmpty(mTitle)) {
				cActionBar.setTitle(getString(R.string.default_no_title));
			}
			else {
				cActionBar.setTitle(mTitle);
			}
		}
		
		// mLocalUrl is empty only when mImageUrl is, because the else branch above always sets an
		// absolute path, so in effect this tests the URL extra.
		if( S_MjUtil.isEmpty(mImageUrl) == false && S_MjUtil.isEmpty(mLocalUrl) == false ) {
			mIsDownloadCancel = false;
			new ASyncImageDownload().execute(mImageUrl, mLocalUrl);
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		} else {
			showError(getString(R.string.invalid_parameters));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Trigger the initial hide() shortly after the activity has been created, to briefly hint to the user that UI controls are available.
		delayedHide(100);
	}
	
	/**
	 * Leaves the progress indicator as it is; onPostExecute is what hides it after a download.
	 */
	private void showError( String cError ) {
		mTextMessage.setText( cError );
		mTextMessage.setVisibility(View.VISIBLE);
	}

	private void toggle() {
		
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	/**
	 * Removes any pending delayed show first; otherwise a show posted moments earlier would
	 * re-show the action bar and controls after this hide.
	 */
	private void hide() {
		// Hide UI first
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		ActionBar cActionBar = getActionBar();
		if( cActionBar != null ) {
			cActionBar.hide();
		}
		mImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION			| View.SYSTEM_UI_FLAG_FULLSCREEN 			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION	| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		mControlsView.setVisibility(View.GONE);
		mVisible 		= false;
	}

	/**
	 * The layout flags keep content laid out full screen while the system bars return, so the
	 * image does not jump.
	 */
	@SuppressLint("InlinedApi")
	private void show() {
		// Show the system bar
		mImageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		mVisible										= true;

		// Schedule a runnable to display UI elements after a delay
		mHideHandler.removeCallbacks(mHidePart2Runnable);
		mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
		mVisible										= true;
	}

	/**
	 * Removing before posting restarts the timer instead of stacking hides: touches at 0 s and 2 s
	 * give one hide at 5 s.
	 */
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}
	
	/**
	 * Returns "ok" plus separator plus local path, "fail" plus separator plus message, or "cancel"
	 * plus separator.
	 */
	private class ASyncImageDownload extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String cRet = "";
			try {
				
				if( params.length < 2 ) {
					cRet = "fail" + S_Constant.x01 + getString(R.string.invalid_parameters);
				}
				else {
					String cServerUrl = params[0];
					String cLocalUrl = params[1];
					
					File cFile = new File(cLocalUrl);
					// An existing file is used without any network access; partial downloads are
					// deleted below, so such a file is a completed one.
					if( cFile.exists() ) {
						cRet = "ok";
						cRet += S_Constant.x01 + cLocalUrl ;
					}
					else {
						// S_Define.encodeUrl runs before URL parsing; a MalformedURLException is
						// an IOException and ends in the outer "fail" result.
						URL serverUrl = new URL(S_Define.encodeUrl(cServerUrl));
						
						HttpURLConnection conn = (HttpURLConnection)serverUrl.openConnection();
						conn.setRequestMethod("GET");
						conn.connect();
							
						FileOutputStream fos = null;
						
						try {

							// If the file cannot be created, the connection is closed and "fail"
							// is returned before any bytes are read.
							fos = new FileOutputStream(cFile);
						
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							conn.disconnect();
							cRet = "fail" + S_Constant.x01 + e.getMessage();
							return cRet;
						}
						
						InputStream inStream = null;
						boolean bDone = false;
						try {
						inStream = conn.getInputStream();
						int totRead = 0;
						conn.getContentLength();
						
						byte[] buf = new byte[1024];
						
						int nRead = 0;
						
						// Copies in 1 KB chunks and checks the app-close and cancel flags after
						// each write, so a cancel takes effect within one chunk.
						while( -1 != (nRead=inStream.read(buf))){
							totRead += nRead;				
							fos.write(buf,0,nRead);
							
							if( S_Define.gAppClose == true || mIsDownloadCancel == true) {
								break;
							}
						}

						fos.close();					
						inStream.close();
						// Set only when the loop and both closes finish without an exception; an
						// IOException mid-stream leaves it false, so the finally block deletes the
						// file and the outer catch returns "fail".
						bDone = true;
						} finally {
							// Closes again because an exception may have skipped the closes above.
							try { fos.close(); } catch (IOException ex) {}
							if( inStream != null ) {
								try { inStream.close(); } catch (IOException ex) {}
							}
							conn.disconnect();
							if( bDone == false ) {
								cFile.delete();
							}
						}
						// A break from the loop still leaves bDone true, so finally keeps the
						// file; this recheck of the same flags is what separates a full download
						// from a cancelled one.
						if( S_Define.gAppClose == false && mIsDownloadCancel == false) {
							cRet = "ok";
							cRet += S_Constant.x01 + cLocalUrl ;
						}
						else {
							// a partial file must not be taken for a cached image later
							cFile.delete();
							cRet = "cancel" + S_Constant.x01 ;
						}
					}
				}
				
			} catch (IOException e) {
				cRet = "fail" + S_Constant.x01 + e.getMessage();
			}
			
			return cRet;
		}

		@Override
		protected void onPostExecute(String result) {
			
			findViewById(R.id.progress).setVisibility(View.GONE);
			// The code before the separator picks the branch; the detail after it is the path or
			// the error text.
			String cResultCode = S_MjUtil.leftOf(result, S_Constant.x01);
			if( "ok".equals(cResultCode)) {
				String cLocalImage = S_MjUtil.rightOf(result, S_Constant.x01);
				if( S_MjUtil.isEmpty(cLocalImage) == false ) {
					
					try {
						// A high maximum scale lets the user keep zooming into very large images.
						mImageView.setMaxScale(1000.0f);
						mImageView.setImage(ImageSource.uri(cLocalImage));
					} catch( Exception e ) {
						showError(e.getMessage());
					}					
					File cFile = new File(cLocalImage);
					// The file is only registered for deletion when the VM exits, so until then a
					// later viewer for the same URL finds it in doInBackground.
					cFile.deleteOnExit();
				}
			} 
			else  if ( "fail".equals(cResultCode)) {
				String cError = S_MjUtil.rightOf(result, S_Constant.x01);
				showError(cError);
			} else if ( "cancel".equals(cResultCode)) {
				// download cancelled: nothing to show
			}
			super.onPostExecute(result);
		}
	}
}
