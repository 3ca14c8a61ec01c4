/*
 * Shows one image from a list of files on a surface, lets the user scroll between files, draw
 * strokes on the image and rotate it, and sends the composed frame over the connection when one is
 * active. startThread starts the render loop in run() and loads the first file with setImage,
 * which keeps an original bitmap for rotation and a JPEG copy in fImageJpeg. The loop rebuilds the
 * screen-sized fBitmap from that JPEG on demand, draws the strokes collected in gLineArray onto
 * it, centers it on the canvas, and sends a downsized copy whenever fIsChanged is set. A scroll
 * gesture reported by fTU starts both an ASync_loadimage task and a Timer slide animation, and
 * doFinishLoading swaps in the new image only after both have finished. The UI thread and the loop
 * share the volatile flags, gLineArray (locked on itself) and fSurfaceHolder (locked while drawing
 * and while stopping).
 */
package com.bradevo.inframeeting;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bradevo.inframeeting.intf.OnNotify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import briberix.ebs.mjutil.S_MjUtil;

public class S_ThreadImage extends Thread {
	/**
	 * Set by touches, resets and finished loads; the loop sends a frame only while it is true,
	 * clears it once per frame, and sets it again when drawing or sending throws so the next pass
	 * retries.
	 */
	volatile boolean fIsChanged = true;
	/**
	 * Rotate and reset requests are only flagged here, so the bitmap work happens on the loop
	 * thread between frames and not during a draw.
	 */
	volatile boolean fdoRotate = false;
	volatile boolean fdoReset = false;
	private final int WM_SET_SUFACESIZE = 100;

	public uTouchBroadcastScreen fTU = null;
	public OnNotify OnImageSizeChanged = null;

	private S_BasePanel fOwner = null;
	private S_NewConnectionManager fConnMan = null;
	/**
	 * Whiteboard points: the touch handler only appends, resetBitmap clears, and the loop reads;
	 * every access holds the list's own lock.
	 */
	private ArrayList<PVertex> gLineArray = null;
	/**
	 * JPEG bytes (quality 80) of the current image, rotated after setRotate; while null the loop
	 * idles and touches are not forwarded to fTU.
	 */
	private byte[] fImageJpeg = null;
	private Vector<String> fSourceFileList = null;
	private String fResolution = "";
	private boolean fVideoSourceChanged = false;
	private boolean bLandscape = false;
	private int fOrientation = Configuration.ORIENTATION_PORTRAIT;
	private int fLayoutWidth = 0;
	private int fLayoutHeight = 0;
	private int fOrgBitmapWidth = 0;
	private int fOrgBitmapHeight = 0;
	private Rect fOrgRect = null;
	private int fDegree = 0;
	private Bitmap fBitmap = null;		// fBitmapOrg를 이용해서 decoding한 결과 image, fDegree에 의해서 회전 각도가 적용될 수 있음
	private Bitmap fBitmapOrg = null;	// 파일로부터 읽은 오리지널 image
	/**
	 * setScale only ever sets these to 1.0, so the sent frame uses screen coordinates unchanged.
	 */
	private double fScaleX = 1.0;
	private double fScaleY = 1.0;
	private int fRotatedWidth = 0;
	private int fRotatedHeight = 0;
	private int fDeviceW = 1;
	private int fDeviceH = 1;
	private int fFileIndex = 0;
	/**
	 * fOnLoading, fLoadingSuccess, fLoadingComplete and a null fLoadingTimer must all agree before
	 * doFinishLoading takes effect.
	 */
	private boolean fOnLoading = false;
	private boolean fLoadingSuccess = false;
	private boolean fLoadingComplete = false;
	private Timer fLoadingTimer = null;
	public OnNotify OnScreenMoved = null;

	SurfaceHolder fSurfaceHolder;
	volatile boolean bExit;
	private final Handler msgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == WM_SET_SUFACESIZE)  { }
			return true;
		}
	});

	public S_ThreadImage(S_BasePanel owner, SurfaceHolder xSurfaceHolder) {
		super();
		fOwner = owner;
		fSurfaceHolder = xSurfaceHolder;
		bExit = false;
		gLineArray = new ArrayList<PVertex>();

		S_Define.gBroadcast_CameraPreviewCount = 0; 	// 푸쉬할 카메라 프레임 카운터
		S_Define.gBroadcast_sendoutCount = 0; 			// 실제 푸쉬한 프레임 카운터
		S_Define.gBroadcast_FPS_StartTime = System.currentTimeMillis();
	}

	/**
	 * The resolution is applied and the file list stored before init, because createFTU builds the
	 * touch helper only when a list is present; fImageJpeg is cleared before start() so the
	 * running loop idles until setImage below fills it.
	 */
	public void startThread(Vector<String> xSourceFileList, int width, int height, int xImageIndex, String xResolution) {
		resetResolution(xResolution);
		fSourceFileList = xSourceFileList;
		fImageJpeg = null;
		start();			// start thread
		init(width, height);

		if (fSourceFileList != null && fSourceFileList.size() > 0) {
			fOnLoading = true;
			fFileIndex = xImageIndex;
			// Loads synchronously on the calling thread; since no animation timer exists,
			// doFinishLoading can finish immediately when the load succeeded.
			fLoadingSuccess = setImage(S_Define.gSourceFileList.elementAt(xImageIndex));
			fLoadingComplete = true;
			doFinishLoading();
		}
	}

	/**
	 * Records the surface size, rebuilds the touch helper for it, and drops fBitmap so the next
	 * loop pass re-creates it from fImageJpeg at the new size.
	 */
	private void init(int width, int height) {
		fDeviceW = width;
		fDeviceH = height;
		createFTU(width, height);		// canvas OrgRect 작성, 이 시점의 device가 화면크기와 같다는 가정함.
		resetBitmap();
	}

	public void assignCOMM(S_NewConnectionManager xComm) {
		fConnMan = xComm;
	}

	/**
	 * Listener and connection are dropped first so no further frame is sent; bExit is set last,
	 * and the loop leaves at its next check.
	 */
	public void stopThread() {
		OnImageSizeChanged = null;
		assignCOMM(null);
		fImageJpeg = null;
		synchronized (gLineArray) { gLineArray.clear(); }
		// not while the run loop draws the bitmap on the surface
		synchronized (fSurfaceHolder) { resetBitmap(); }
		bExit = true;
	}

	/**
	 * In whiteboard mode ACTION_DOWN adds a point with Draw false to start a stroke, ACTION_MOVE
	 * adds joined points, and the result is always true. Otherwise the event goes to fTU only when
	 * it exists, no load is running and an image is loaded; in each other case the result is
	 * false.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean bProcessed = true;
		fIsChanged = true;      // UI를 리프레쉬시킨다.

		if(S_Define.gImageWhiteBoardMode){		// 모바일설정에서 선택한 화이트보드 사용시
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				synchronized (gLineArray) { gLineArray.add(new PVertex(event.getX(),event.getY(),false)); }
			} else if(event.getAction()==MotionEvent.ACTION_MOVE){
				synchronized (gLineArray) { gLineArray.add(new PVertex(event.getX(),event.getY(),true)); }
			} else if(event.getAction()==MotionEvent.ACTION_UP){
			}
		} else {
			if (fTU == null) { bProcessed = false; }
			else if (fOnLoading) { bProcessed = false; }
			else if (fImageJpeg == null) { bProcessed = false; }
			else {
				bProcessed = fTU.TouchProcess(event);
			}
		}
		return bProcessed;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		fSurfaceHolder = holder;
		init(width, height);
	}

	/**
	 * Does nothing while no file list is set. The scroll callback advances on LEFT or BOTTOM and
	 * steps back on RIGHT or TOP, wrapping at both ends: with 3 files, LEFT from index 2 gives 0.
	 * fOnLoading is set before the task starts, so touches and further scrolls are ignored, while
	 * the old fBitmap keeps being drawn during the slide.
	 */
	private void createFTU(final int width, final int height) {
		if (fSourceFileList != null) {
			if (fTU != null) {
				fTU.OnScroll = null;
				fTU = null;
			}
			fTU = new uTouchBroadcastScreen(width, height);
			fTU.OnScroll = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					if (S_Define.gContollerScrollMode && !fOnLoading) {     //모바일설정 스크롤모드 사용 and not Loading
						fTU.stopDrag();
						if (xMsg.equals("LEFT"))        { fFileIndex = incIndex(fFileIndex); }
						else if(xMsg.equals("RIGHT"))   { fFileIndex = decIndex(fFileIndex); }
						else if(xMsg.equals("TOP"))     { fFileIndex = decIndex(fFileIndex); }
						else if(xMsg.equals("BOTTOM"))  { fFileIndex = incIndex(fFileIndex); }
						else { return; }
						fImageJpeg = null;
						fOnLoading = true;
						(new ASync_loadimage()).execute("");
						doAnimation(xMsg);
					}
				}
			};
		}
	}

	/**
	 * Slides the current image out in steps of one twentieth of the remaining distance. For LEFT
	 * with fDeviceW 1080 and the image dragged to x = -80, nWidth is 1000 and each tick moves -50;
	 * if it was dragged the other way (x > 0) it snaps back to 0 and the full width is used.
	 */
	private void doAnimation(final String xDir) {
		final int i;
		int nWidth;

		if (xDir.equals("LEFT")) {
			if (fTU.getXY().x > 0) {
				fTU.setXY(0, fTU.getXY().y);
				fTU.stopDrag();
				nWidth = fDeviceW;
			}
			else { nWidth = fDeviceW - Math.abs(fTU.getXY().x); }
			i = -nWidth / 20;

		} else if (xDir.equals("RIGHT")) {
			if (fTU.getXY().x < 0) {
				fTU.setXY(0, fTU.getXY().y);
				fTU.stopDrag();
				nWidth = fDeviceW;
			}
			else { nWidth = fDeviceW - Math.abs(fTU.getXY().x); }
			i = nWidth / 20;

		} else if (xDir.equals("TOP")) {
			if (fTU.getXY().y > 0) {
				fTU.setXY(fTU.getXY().x, 0);
				fTU.stopDrag();
				nWidth = fDeviceH;
			}
			else { nWidth = fDeviceH - Math.abs(fTU.getXY().y); }
			i = -nWidth / 20;

		} else if (xDir.equals("BOTTOM")) {
			if (fTU.getXY().y < 0) {
				fTU.setXY(fTU.getXY().x, 0);
				fTU.stopDrag();
				nWidth = fDeviceH;
			}
			else { nWidth = fDeviceH - Math.abs(fTU.getXY().y); }
			i = nWidth / 20;

		} else { return; }

		// While this timer exists doFinishLoading does nothing, so a load that ends mid-slide
		// waits; no++ > 20 first holds on the 22nd tick, about 1.05 s after start, and that tick
		// clears the timer and retries the finish.
		fLoadingTimer = new Timer();
		fLoadingTimer.schedule(new TimerTask() {
			int no = 0;

			@Override
			public synchronized void run() {
				int xPos = fTU.getXY().x;
				int yPos = fTU.getXY().y;
				if (xDir.equals("LEFT") || xDir.equals("RIGHT")) { fTU.setXY(xPos + i, yPos); }
				else {fTU.setXY(xPos, yPos + i); }
				if (no++ > 20) {
					fLoadingTimer.cancel();
					fLoadingTimer = null;
					doFinishLoading();
				}
			}
		}, 0, 50);
	}

	//	=============================================================================================
	//	스크롤하는 시간 동안 A-Sync Task가 끝나는 경우 한번만 실행되도록 함.
	//	=============================================================================================
	private synchronized void doFinishLoading() {
		// Reached from both the load task and the timer's last tick; only the later of the two
		// passes this test, and synchronized keeps the two from running it at once.
		if (fOnLoading && fLoadingComplete && fLoadingSuccess && fLoadingTimer == null) {
			fOnLoading = false;
			// Drops the old fBitmap so the loop decodes the new fImageJpeg, and resets the touch
			// helper's offset and zoom.
			reOrigin();
			if (OnImageSizeChanged != null) { OnImageSizeChanged.onNotify(""); }
			S_Define.postMessage(S_Define.gPanelHandler, 138, fOwner);
			fIsChanged = true;
		}
	}

	//	=============================================================================================
	//	파일로부터 읽음. xFileName = 파일명
	//	=============================================================================================
	private boolean setImage(String xFileName) {
		// Returns false, with no image state changed, when the file cannot be decoded; otherwise
		// fBitmapOrg, fImageJpeg and the recorded sizes all describe the new file and the rotation
		// restarts at 0 degrees.
		boolean bRet = true;
		Bitmap src;
		Bitmap bm;
		BitmapFactory.Options option;

		option = new BitmapFactory.Options();
		// Memory budget in bytes: with 200 MB available it is 190 * 1024 * 1024 = 199,229,440.
		long nAvailMem = (S_Define.availMB() - 10) * 1024 * 1024;

		if (S_Define.filesize(xFileName) > 512000L) {
			option.inSampleSize = 4;        //  option.inSampleSize 4이면 크기가 1/16
			src = BitmapFactory.decodeFile(xFileName, option);
		} else { src = BitmapFactory.decodeFile(xFileName); }

		if (src == null) {
			S_Define.showMessage(S_Define.resString(R.string.not_found_or_no_rights_to_access));
			bRet = false;
		} else {
			fDegree = 0;
			S_Define.gImageSourceFileName = xFileName;
			bm = S_Define.downsizeBitmap(src, nAvailMem);
			// downsizeBitmap can return its input; recycling then would destroy bm.
			if (src != bm) { src.recycle(); }	// 원래 비트맵 자원 해제

			if (fBitmapOrg != null) {
				S_Define.freeBitmap(fBitmapOrg);
			}

			// A mutable copy is kept because bm is recycled below, and setRotate rotates from this
			// copy.
			fBitmapOrg = bm.copy(bm.getConfig(), true);
			try {
				java.io.ByteArrayOutputStream oos = new java.io.ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 80, oos);
				if (oos != null) {
					fImageJpeg = oos.toByteArray();
					try {
						oos.close();
						oos = null;
					} catch (IOException e) {  }
				}
				fOrgBitmapWidth = bm.getWidth();
				fOrgBitmapHeight = bm.getHeight();
				fRotatedWidth = fOrgBitmapWidth;
				fRotatedHeight = fOrgBitmapHeight;
				bm.recycle();

			} finally {
				// Runs even if compression throws, so the panel always receives the file name, or
				// the whole path when getName yields an empty string.
				String cFilebody = (new File(S_Define.gImageSourceFileName)).getName();
				if (cFilebody.isEmpty()) { cFilebody = S_Define.gImageSourceFileName; }
				S_Define.postMessage(S_Define.gPanelHandler, 132, cFilebody);
			}
		}
		return bRet;
	}

	public void doRotate() {
		fdoRotate = true;
	}

	public void doResetImage() {
		fdoReset = true;
	}

	/**
	 * When the touch helper's rect differs from the last one seen, it is copied and OnScreenMoved
	 * gets "Scroll" (not on the first call, when fOrgRect is still null). The bitmap is then
	 * fitted into that rect's size with getNormalBox and shifted by half of the device width and
	 * height left over.
	 */
	private Rect getCenteredRect(Bitmap xBitmap) {
		Rect oldRect = fTU.getRect();
		if (fOrgRect == null || fOrgRect.left != oldRect.left
				|| fOrgRect.right != oldRect.right
				|| fOrgRect.top != oldRect.top
				|| fOrgRect.bottom != oldRect.bottom) {
			if (fOrgRect == null) {
				fOrgRect = new Rect(0, 0, 0, 0);
			} else if (OnScreenMoved != null) {
				OnScreenMoved.onNotify("Scroll");
			}
			fOrgRect.left = oldRect.left;
			fOrgRect.top = oldRect.top;
			fOrgRect.right = oldRect.right;
			fOrgRect.bottom = oldRect.bottom;
		}

		//	Center Position of Canvas
		Point oBox = S_Define.getNormalBox(xBitmap.getWidth(), xBitmap.getHeight(), oldRect.width(), oldRect.height());
		Rect subRect = new Rect(oldRect.left, oldRect.top, oBox.x + oldRect.left, oBox.y + oldRect.top);
		subRect = S_MjUtil.shiftRect(subRect, (fDeviceW - subRect.width()) / 2, (fDeviceH - subRect.height()) / 2);
		return subRect;
	}

	/**
	 * Strokes are painted into fBitmap itself, so both are dropped together and the rebuilt bitmap
	 * starts without lines.
	 */
	private void resetBitmap() {
		if (fBitmap != null) { S_Define.freeBitmap(fBitmap); }
		fBitmap = null;
		synchronized (gLineArray) { gLineArray.clear(); }    // 외부에서 add하고 내부에서 reset
		fIsChanged = true;
	}

	public void reOrigin() {
		resetBitmap();
		if (fTU != null) {
			fTU.init();
		}
		fOrgRect = null;
		if (OnScreenMoved != null) {
			OnScreenMoved.onNotify("Origin");
		}
	}

	//	=============================================================================================
	//	파일이름 인덱스
	//	=============================================================================================
	private int incIndex(int ndx) {
		// Wraps past the last index to 0; decIndex wraps below 0 to the last index.
		return ++ndx >= fSourceFileList.size() ? 0 : ndx;
	}
	private int decIndex(int ndx) {
		return --ndx < 0 ? fSourceFileList.size() - 1 : ndx;
	}
	public int getSourceFileCount() {
		return fSourceFileList.size();
	}

	//	=============================================================================================
	//	배경그림 얻어오기
	//	=============================================================================================
	private Bitmap getBackground() {
		// Rebuilds fBitmap from the JPEG when it is missing; null only means no image has been
		// loaded.
		if (fBitmap == null) {
			if (fImageJpeg == null) return null;
			setDeviceSizeAndCreateBitmapFromJPeg(fDeviceW, fDeviceH);
			fIsChanged = true;
		}
		return fBitmap;
	}

	//	=============================================================================================
	//	화면 크기가 변경되었을 때 처리
	//	=============================================================================================
	private void canvasSizeChanged(Canvas xCanvas) {
		// Called with the surface lock held, after the canvas size no longer matches fDeviceW and
		// fDeviceH.
		setDeviceSizeAndCreateBitmapFromJPeg(xCanvas.getWidth(), xCanvas.getHeight());
		setScale();
	}

	//	=============================================================================================
	//	이미지의 원래 크기와 화면 크기과 다를 경우 그에 해당하는 스케일 값을 구한다.
	//	=============================================================================================
	private void setScale() {
		// Both scales stay 1.0 whenever a bitmap exists.
		if (fBitmap != null) {
			int nWidth = fBitmap.getWidth();
			int nHeight = fBitmap.getHeight();
			if (fDeviceW != 0) { fScaleX = 1.0; }
			if (fDeviceH != 0) { fScaleY = 1.0; }
		}
	}

	//	=============================================================================================
	//	이미지를 90도 회전한다.
	private void setRotate() {
		// fDegree accumulates, so the fourth call goes from 270 back to 0. Rotating fBitmapOrg
		// instead of re-decoding fImageJpeg keeps repeated rotations from compounding JPEG loss.
		resetBitmap();
		Matrix matrix = new Matrix();
		fDegree = (fDegree + 90) % 360;
		matrix.postRotate(fDegree);

		Bitmap oRotatedBitmap = Bitmap.createBitmap(fBitmapOrg, 0, 0, fBitmapOrg.getWidth(), fBitmapOrg.getHeight(), matrix, true);
		fTU.init();

		java.io.ByteArrayOutputStream oos = new java.io.ByteArrayOutputStream();
		oRotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, oos);
		if (oos != null) {
			fImageJpeg = oos.toByteArray();
			try {
				oos.close();
				oos = null;
			} catch (IOException e) {  }
		}

		S_Define.freeBitmap(oRotatedBitmap);

		// Also clears strokes added while the rotation was being computed.
		resetBitmap();
		if (OnScreenMoved != null) {
			fOrgRect = null;
			OnScreenMoved.onNotify("Origin");
		}

	}

	//	=============================================================================================
	//	모바일 장치의 크기를 변경하거나 회전시에 호출, 원래의 이미지에서 BitMap을 만들고 Scale을 조정함
	//	=============================================================================================
	private void setDeviceSizeAndCreateBitmapFromJPeg(int xDevWidth, int xDevHeight) {
		// An image that fits the device is copied unchanged; a larger one is scaled down to the
		// getNormalBox size, so fBitmap never exceeds the device in either dimension.
		fDeviceW = xDevWidth;
		fDeviceH = xDevHeight;
		if (fImageJpeg != null) {
			BitmapFactory.decodeByteArray(fImageJpeg, 0, fImageJpeg.length);
			Bitmap oBackBitmap = BitmapFactory.decodeByteArray(fImageJpeg, 0, fImageJpeg.length);
			int nWidth = oBackBitmap.getWidth();
			int nHeight = oBackBitmap.getHeight();

			if (fBitmap != null) { S_Define.freeBitmap(fBitmap); }
			fBitmap = null;
			if (nWidth <= fDeviceW && nHeight <= fDeviceH) {
				fBitmap = oBackBitmap.copy(oBackBitmap.getConfig(), true);
			} else {
				Point oBox = S_Define.getNormalBox(oBackBitmap.getWidth(), oBackBitmap.getHeight(), fDeviceW, fDeviceH);
				fBitmap = Bitmap.createScaledBitmap(oBackBitmap, oBox.x, oBox.y, true);
			}
			setScale();
			fRotatedWidth = fBitmap.getWidth();
			fRotatedHeight = fBitmap.getHeight();

			oBackBitmap.recycle();
		}
	}

	//	=============================================================================================
	//	원본 이미지 크기 반환
	//	=============================================================================================
	public Point getImageSize() {
		return new Point(fOrgBitmapWidth, fOrgBitmapHeight);
	}

	/**
	 * Applies the camera resolution only when the string changes, so repeated calls with the same
	 * value do nothing; the result is always 0.
	 */
	public int resetResolution(String xResolutionString) {
		if (!fResolution.equals(xResolutionString)) { // 필요하다면 카메라 해상도 변경
			fResolution = xResolutionString;
			S_Define.gCameraUtil.setResolution(0, fResolution);

			// 최종적으로 결정된 카메라 해상도를 읽어서 frame size를 결정함
			S_Define.setCameraFrameSize(0);
			resetBitmap();
		}
		return 0;
	}

	/**
	 * Polls about every 20 ms; all bitmap creation and freeing for display happens on this thread
	 * except the calls from stopThread and init.
	 */
	public void run() {
		int nImageNo = 0;
		Paint oPaintFore = new Paint();
		oPaintFore.setStyle(Paint.Style.STROKE);
		oPaintFore.setStrokeWidth(2);
		oPaintFore.setColor(Color.YELLOW);
		S_Define.postMessage(S_Define.gPanelHandler, 315, "");
		while (!bExit) {
			try { Thread.sleep(20); } catch (Exception e) { }
			// Nothing is drawn until an image has been loaded.
			if (getBackground() == null || fBitmap == null) { continue; }

			if (fdoRotate) {
				fdoRotate = false;
				setRotate(); continue;
			}

			if (fdoReset) {
				fdoReset = false;
				resetBitmap(); continue;
			}

			// Holding this lock keeps stopThread from freeing fBitmap in the middle of a draw or
			// send.
			synchronized (fSurfaceHolder) {
				Canvas canvas = fSurfaceHolder.lockCanvas();

				// Leaving here skips the finally below, which is right because no canvas was
				// locked.
				if (canvas == null) { continue; }
				// 이미지 디바이스 크기 설정
				if (fDeviceW != canvas.getWidth() || fDeviceH != canvas.getHeight()) {	// 디바이스가 돌려졌다면
					// A size change rebuilds both the bitmap and the touch helper, which also
					// resets any pan or zoom.
					canvasSizeChanged(canvas);
					createFTU(fDeviceW, fDeviceH);
				}

				try {
					// 이미지 그리기 : 배경 화면
					if (fBitmap == null) { continue; }
					Canvas obCanvas = new Canvas(fBitmap);

					Rect oRect1 = getCenteredRect(fBitmap);
					// Converts screen distances to bitmap pixels: a 1080-wide bitmap shown 540
					// wide gives 2, so a touch at x 300 with rect left 100 lands at bitmap x 400.
					double scaleZoom = (double) fBitmap.getWidth() / oRect1.width();
					ArrayList<PVertex> oList = gLineArray;        // 안에서만 clear, 밖에서는 add만 함
					synchronized (oList) {
					for (int i = 0; i < oList.size(); i++) {
						// Draw is false only for the ACTION_DOWN point of a stroke, so segments
						// join consecutive points of one stroke. A stroke whose start was cleared
						// away (a rotation or reset mid-stroke) has no point before its first.
						if (oList.get(i).Draw && i > 0) {
							int x1 = (int) Math.round((oList.get(i - 1).x - oRect1.left) * fScaleX * scaleZoom);
							int y1 = (int) Math.round((oList.get(i - 1).y - oRect1.top) * fScaleY * scaleZoom);
							int x2 = (int) Math.round((oList.get(i).x - oRect1.left) * fScaleX * scaleZoom);
							int y2 = (int) Math.round((oList.get(i).y - oRect1.top) * fScaleY * scaleZoom);
							obCanvas.drawLine(x1, y1, x2, y2, oPaintFore);
						}
					}
					}

					// Clearing to black first hides whatever lay outside the centered image.
					canvas.drawColor(Color.BLACK);
					canvas.drawBitmap(fBitmap, null, oRect1, null);

					// During a load the frame is only shown locally and nothing is sent.
					if (fOnLoading) { continue; }

					if (fBitmap != null) {      //화면이 터치될 경우, 회전할 경우
						if (!fIsChanged) { continue; }
						fIsChanged = false;

						// 연결된 상태에서만 putFrame
						if (fConnMan == null || !fConnMan.isTCPActive()) { continue; }
						if (S_Define.gBroadcast_CameraPreviewCount % 5 == 0) {        // 0.1초 마다
							S_Define.postMessage(S_Define.gPanelHandler, 315, "");
						}
						S_Define.gBroadcast_CameraPreviewCount++;

						// With both scales 1.0 the rect is unchanged, so the sent frame is
						// device-sized with the image where it appears on screen.
						oRect1.left = (int) Math.round(oRect1.left * fScaleX);
						oRect1.top = (int) Math.round(oRect1.top * fScaleY);
						oRect1.right = (int) Math.round(oRect1.right * fScaleX);
						oRect1.bottom = (int) Math.round(oRect1.bottom * fScaleY);

						int nImageW = (int) Math.round(fDeviceW * fScaleX);
						int nImageH = (int) Math.round(fDeviceH * fScaleY);

						Bitmap oBackBitmap = Bitmap.createBitmap(nImageW, nImageH, fBitmap.getConfig());
						obCanvas = new Canvas(oBackBitmap); // 배경화면 붙이는 용, 전체해상도
						obCanvas.drawBitmap(fBitmap, null, oRect1, null);

						//-----------------------------------------------------------------------
						// 비트맵크기 전송할 최대 픽셀 수에 의해 조절
						//-----------------------------------------------------------------------
						int nMaxSize = (fResolution.equals("HIGH") ? 1280*1215 : (fResolution.equals("STANDARD") ? 1024*768 : 800*600));
						Bitmap ob = S_Define.downsizeBitmap(oBackBitmap, nMaxSize);
						// Only a new downsized bitmap lets the full-size one be freed here;
						// otherwise ob is that same bitmap and is freed after sending.
						if (ob != oBackBitmap) { S_Define.freeBitmap(oBackBitmap); }

						//-----------------------------------------------------------------------
						// Put Frame of Image data
						//-----------------------------------------------------------------------
						nImageNo++;
						// Frame number, own id, width and height, then a window of 0, 0, width,
						// height covering the whole frame.
						String cTrail =
								String.format(
										"%d,%d,%d,%d,%d,%d,%d,%d",
										nImageNo,
										DomainList.domainList().domainConn().mMyWhoId,
										ob.getWidth(),
										ob.getHeight(),
										0,    // WX
										0,    // WY
										ob.getWidth(),    //WW
										ob.getHeight()    //WH
								);

						// The trailer length prefixes it: "1,7,800,450,0,0,800,450" is 23
						// characters, giving "?H23,1,7,800,450,0,0,800,450?B".
						String cHeader = "?H" + cTrail.length() + "," + cTrail + "?B";
						try {
							fConnMan.sendFrame(cHeader, ob);
						} finally {
							// ob is recycled even when sending throws, so sendFrame must be done
							// with it before returning.
							ob.recycle();
						}
					}
				} catch (Exception e) {
					Log.e("S_ThreadImage", "frame draw or send failed", e);
					fIsChanged = true;
				}
				finally {
					// The canvas is posted on every path that locked it, including the early
					// continue statements inside the try.
					try { fSurfaceHolder.unlockCanvasAndPost(canvas); } catch (Exception e) { }
				}
			}
		}   // while (!bExit)...
	}       // run()...

	/**
	 * The constructor runs on the thread that starts the scroll, clearing both flags before
	 * execute; doInBackground reads fFileIndex when it runs, and onPostExecute runs on the main
	 * thread, marking completion and attempting the finish.
	 */
	private class ASync_loadimage extends AsyncTask<String, Void, Object> {
		public ASync_loadimage() {
			fLoadingComplete = false;
			fLoadingSuccess = false;
		}

		@Override
		protected Object doInBackground(String... params) {       // 파일에서 비트맵 읽기 : 비트맵을 바이트배열로도 바꿈
			fLoadingSuccess = setImage(fSourceFileList.elementAt(fFileIndex));
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			fLoadingComplete = true;
			doFinishLoading();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

}
