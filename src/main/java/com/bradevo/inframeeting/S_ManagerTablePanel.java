/*
 * Lays out per-participant S_BasePanel views as square cells in an Android TableLayout and keeps a
 * nickname-to-panel map beside the table. Panels come in through addPanel, addCell or
 * changeParent. Each panel sits inside a FrameLayout cell that belongs to a TableRow, and
 * destroyPanel, deleteCell and clear keep the map and the view tree in step. reArrange pulls the
 * cells out of their rows and places them again, either one at a time through getRowOnLast or,
 * when S_Define.gGridPanelIsMyFaceFirst is set outside icon mode, as an N-by-N grid through
 * addCellNxN. Most other public methods look a panel up by nickname and forward a call, several
 * treating an empty nickname as every panel, while panel clicks and size changes are passed on
 * through the public callback fields.
 */
package com.bradevo.inframeeting;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bradevo.inframeeting.intf.OnNotify;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;

public class S_ManagerTablePanel {
	/**
	 * Maps each nickname to its panel; the view tree under fParent holds the same panels, and
	 * lookups and bulk calls go through this map, whose iteration order is not defined.
	 */
	private HashMap<String, S_BasePanel> fNamedPanelList = new HashMap<String, S_BasePanel>();
	/**
	 * Left and top margin of every cell in pixels; panel sizes are the cell side minus this value.
	 */
	private int fMargin = 2;
	private int fBackColor = Color.WHITE;
	/**
	 * fFixedRowHeight of -1 means no fixed size, in which case a cell side is the full fWidth; any
	 * other value is used as both cell width and row height.
	 */
	private int fWidth, fHeight, fFixedRowHeight;
	private TableLayout fParent;
	/**
	 * Starts on and is changed only by changeICONMode; it selects uncentered rows and the
	 * append-by-row layout in reArrange and changeParent.
	 */
	private boolean fIsICONMode = true;
	
	/**
	 * Receive the click messages forwarded from every panel that initPanel has wired.
	 */
	public OnNotify OnLongClick = null, OnShortClick = null;
	/**
	 * Receives the panel whose surface changed size, not the object the panel itself reported.
	 */
	public OnNotifyObject OnSurfaceSizeChanged = null;

	/**
	 * Only styles the table; rows and cells are made later as panels are added.
	 */
	public S_ManagerTablePanel(TableLayout xParent, int xWidth, int xHeight, int xFixedRowHeight, int xBackColor) {
		fParent = xParent;
		fWidth = xWidth;
		fHeight = xHeight;
		fFixedRowHeight = xFixedRowHeight;
		fBackColor = xBackColor;
		fParent.setGravity (Gravity.CENTER_VERTICAL);
		fParent.setBackgroundColor(fBackColor);
	}
	
	/**
	 * Returns true for every message, so each one counts as handled and nothing else is done with
	 * it.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	});

	/**
	 * Appends the panel after the last cell of the row getRowOnLast chooses, without moving other
	 * cells; returns null and adds nothing when the nickname is already in the map.
	 */
	public S_BasePanel addPanel(String xNickName, S_Define.MeetingMode xMeetingMode) {
		S_BasePanel oPanel = appendPanelAtTable(xNickName, xMeetingMode);
		if (oPanel != null) {
			initPanel(oPanel);
		}
		return oPanel;
	}

	/**
	 * Same as the public addPanel, but places the cell at column xColPos of an existing row with
	 * the given size.
	 */
	private S_BasePanel addPanel(String xNickName, S_Define.MeetingMode xMeetingMode, TableRow xRow, int xColPos, int xWidth, int xHeight) {
		S_BasePanel oPanel = insertPanelAtTableRow(xNickName, xMeetingMode, xRow, xColPos, xWidth, xHeight);
		if (oPanel != null) {
			initPanel(oPanel);
		}
		return oPanel;
	}
	
	/**
	 * The forwarding callbacks read this manager's public fields at event time, so those fields
	 * may be set or changed after the panel exists.
	 */
	private void initPanel(final S_BasePanel xBasePanel) {
		xBasePanel.OnSurfaceCreated = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if (DomainList.domainList().domainConn().isAllConnected() && xBasePanel == null) {
				}
			}
		};
		xBasePanel.OnLongClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if (OnLongClick != null) {
					OnLongClick.onNotify(xMsg);
				}
			}
		};
		xBasePanel.OnShortClick = new OnNotify() {
			@Override
			public void onNotify(String xMsg) {
				if (OnShortClick != null) {
					OnShortClick.onNotify(xMsg);
				}
			}
		};
		xBasePanel.OnSurfaceSizeChanged = new OnNotifyObject() {
			@Override
			public void onNotify(Object xObj) {
				if (OnSurfaceSizeChanged != null) {
					OnSurfaceSizeChanged.onNotify(xBasePanel);
				}
			}
		};
	}

	/**
	 * Keeps the old panel's size and (col,row) slot: the old panel is destroyed and its cell
	 * removed while the row stays attached even if it becomes empty, so oRow can take the new
	 * panel at the same column. Returns null when the nickname is unknown or its panel is not in
	 * the table, and in the latter case the old panel is still destroyed.
	 */
	public S_BasePanel replacePanel(String xNickName, S_Define.MeetingMode xMeetingMode) {
		S_BasePanel oBasePanel = null, oOldPanel = fNamedPanelList.get(xNickName);
		if (oOldPanel != null) {
			int nOldHeight = oOldPanel.getHeight();
			int nOldWidth = oOldPanel.getWidth();	
			Point oPos = destroyPanel(xNickName);
			if (oPos == null) {
				oBasePanel = null;
			} else {
				TableRow oRow = (TableRow) fParent.getChildAt(oPos.y);
				deleteCell(oPos.y, oPos.x, false);
				oBasePanel = addPanel(xNickName, xMeetingMode, oRow, oPos.x, nOldWidth, nOldHeight);
			}
		}
		return oBasePanel;
	}
	
	/**
	 * -1 for either size keeps the current value; the whole table is then laid out again from the
	 * first cell.
	 */
	public void setScreenMax(int xScreenWidth, int xScreenHeight) {
		if (xScreenWidth != -1) {
			fWidth = xScreenWidth;
		}
		if (xScreenHeight != -1) {
			fHeight = xScreenHeight;
		}
		reArrange(null);
	}
	
	/**
	 * The fixed row height is stored first so the relayout in setScreenMax already uses it.
	 */
	public void setScreenMax(int xScreenWidth, int xScreenHeight, int xFixedRowHeight) {
		fFixedRowHeight = xFixedRowHeight;
		setScreenMax(xScreenWidth, xScreenHeight);
	}
	
	/**
	 * An unknown nickname gives an empty string rather than null, as in getDevice.
	 */
	public String getDataType(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		return (oPanel == null) ? "" : oPanel.getDataType();
	}
	
	public String getDevice(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		return (oPanel == null) ? "" : oPanel.getDevice();
	}

	public void assignCOMM(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			oPanel.assignCOMM(DomainList.domainList().domainConn());
		}
	}

	public void setVisible(boolean xVisible) {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.setVisible(xVisible);
		}
	}
	
	/**
	 * Applies the status to each panel by nickname through the single-panel overload.
	 */
	public void setThreadStatus(String xStatus) {
		for (String xNickName: fNamedPanelList.keySet()) {
			setThreadStatus(xNickName, xStatus);
		}
	}
	
	public void setThreadStatus(String xNickName, String xStatus) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if ((oPanel != null) && (oPanel.getThreadStatus() != xStatus)) {
			oPanel.setThreadStatus(xStatus);
		}
	}
	
	public String getThreadStatus(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		// Unknown nicknames give "NOTHREAD", the same status every new panel starts with in
		// insertPanelAtTableRow.
		return (oPanel == null) ? "NOTHREAD" : oPanel.getThreadStatus();
	}
	
	public S_Define.MeetingMode getMeetingMode(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		return (oPanel == null) ? S_Define.MeetingMode.NONE : oPanel.getMeetiingMode();
	}
	
	/**
	 * 참가자의 스트리밍 타입을 설정한다.
	 * @param xNickName		사용자 이름
	 * @param xDevice		스트리밍 장치 유형
	 */
	public void setDevice(String xNickName, String xDevice) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			oPanel.setDevice(xDevice);
		}
	}
	
	/**
	 * OnAir 상태를 설정한다.<br>
	 * @param xNickName		사용자 이름. ""이면 모든 사용자를 그 상태로 설정한다.
	 * @param xIsOnAir		OnAir 여부
	 */
	public void setOnAir(String xNickName, boolean xIsOnAir) {
		// An empty nickname sets every panel; a non-empty one that is not in the map is ignored.
		if (xNickName.isEmpty()) {
			for (String cNickName: fNamedPanelList.keySet()) {
				S_BasePanel oPanel = fNamedPanelList.get(cNickName);
				oPanel.setOnAir(xIsOnAir);
			}
		} else {
			S_BasePanel oPanel = fNamedPanelList.get(xNickName);
			if (oPanel != null) {
				oPanel.setOnAir(xIsOnAir);
			}
		}
	}
	
	/**
	 * With an empty nickname every panel gets xIsOwner; otherwise the named panel gets xIsOwner
	 * and every other panel the opposite, so setOwner("A", true) leaves A as the only owner and
	 * setOwner("A", false) makes all the others owners.
	 */
	public void setOwner(String xNickName, boolean xIsOwner) {
		for (String cNickName: fNamedPanelList.keySet()) {
			S_BasePanel oPanel = fNamedPanelList.get(cNickName);
			if (xNickName.isEmpty() || cNickName.equals(xNickName)) {
				oPanel.setOwner(xIsOwner);
			} else {
				oPanel.setOwner(!xIsOwner);
			}
		}
	}
	
	/**
	 * Same rule as setOwner, applied to the controller flag.
	 */
	public void setController(String xNickName, boolean xIsController) {
		for (String cNickName: fNamedPanelList.keySet()) {
			S_BasePanel oPanel = fNamedPanelList.get(cNickName);
			if (xNickName.isEmpty() || cNickName.equals(xNickName)) {
				oPanel.setController(xIsController);
			} else {
				oPanel.setController(!xIsController);
			}
		}
	}

	public void setHeadset(String xNickName, String xIsHeadset) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			oPanel.setHeadset(xIsHeadset);	
		}
	}
	
	/**
	 * 인자 이름에 해당하는 Panel에 마지막 이미지를 배경으로 그린다.<br>
	 * @param xNickName		사용자 이름. ""이면 모든 사용자를 그 상태로 설정한다.
	 */
	public boolean drawBackgroud_LASTIMAGE_OnSurface(String xNickName) {
		// In the all-panels case the panels' own results are ignored and true is returned; for one
		// nickname an unknown name gives false.
		boolean bSuccess = true;
		if (xNickName.isEmpty()) {
			for (String cNickName: fNamedPanelList.keySet()) {
				S_BasePanel oPanel = fNamedPanelList.get(cNickName);
				oPanel.drawBackgroudLastImageOnSurface();
			}
		} else {
			S_BasePanel oPanel = fNamedPanelList.get(xNickName);
			bSuccess = (oPanel == null) ? false : oPanel.drawBackgroudLastImageOnSurface();
		}
		return bSuccess;
	}
	
	/**
	 * 인자 이름에 해당하는 Panel에 xId이미지를 Background로 설정한다.<br>
	 * @param xNickName		사용자 이름. ""이면 모든 사용자를 그 상태로 설정한다.
	 * @param xId			배경 이미지 리소스 ID
	 */
	public void drawBackgroudImageOnSurface(String xNickName, int xId) {
		if (xNickName.isEmpty()) {
			for (String cNickName: fNamedPanelList.keySet()) {
				S_BasePanel oPanel = fNamedPanelList.get(cNickName);
				oPanel.drawBackgroudImageOnSurface(xId);
			}
		} else {
			S_BasePanel oPanel = fNamedPanelList.get(xNickName);
			if (oPanel != null) {
				oPanel.drawBackgroudImageOnSurface(xId);
			}
		}
	}

	public S_BasePanel getPanel(String xNickName) {
		return fNamedPanelList.get(xNickName);
	}
	
	/**
	 * True in icon mode while the top activity is not in landscape; then addCell and the
	 * single-row case of getRowOnLast keep filling the current row instead of starting a new one
	 * when it is full.
	 */
	private boolean isIconmodeHorizontal() {
		return fIsICONMode && !S_Define.isLandscape(S_Define.gTopActivity);
	}
	
	/**
	 * Stops at the first panel in the given mode; false for an empty map.
	 */
	public boolean isExistMeegingMode(S_Define.MeetingMode xMeetingMode) {
		boolean bExist = false;
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			if (xPanel.getMeetiingMode() == xMeetingMode) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}
	
	public boolean isExistUseTCP() {
		boolean bExist = false;
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			if (xPanel.isNeedTCP()) {
				bExist = true;
				break;
			}
		}
		return bExist;
	}
	
	/**
	 * True as soon as one panel reports TCP sending; false when none does or the map is empty.
	 */
	public boolean isTCPSending() {
		boolean bUse = false;
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			bUse = xPanel.isTCPSending();
			if (bUse) {
				break;
			}
		}
		return bUse;
	}
	
	/**
	 * Returns the first panel needing TCP in map iteration order, which is not defined, so with
	 * several such panels any of them may come back; null when there is none.
	 */
	public S_BasePanel getTCPPanel() {
		S_BasePanel oTCPPanel = null;
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			if (xPanel.isNeedTCP()) {
				oTCPPanel = xPanel;
				break;
			}
		}
		return oTCPPanel;
	}
	
	/**
	 * 해당 Panel을 Full Screen 상태를 toggle한다.<br>
	 * @param xNickName
	 */
	public void fullScreenToggle(String xNickName) {
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			oPanel.fullScreenToggle();
		}
	}
	
	/**
	 * 해당 Panel을 삭제한다.<br>
	 * @param xNickName 	사용자 이름
	 * @param bReArrange	화면을 Refresh시킨다.<br>
	 */
	public void removePanel(String xNickName, boolean bReArrange) {
		Point oPos = destroyPanel(xNickName);
		if (oPos != null) {
			deleteCell(oPos.y, oPos.x, true);
			if (bReArrange) {
				reArrange(null);	
			}
		}
	}
	
	/**
	 * 해당 Panel을 소멸시킨다. <br>
	 * 즉, 이를 호출하면, 더 이상 해당 Panel을 손 댈 수 없다. <br>
	 * @param xNickName	소멸시키려는 Panel의 사용자 이름<br>
	 * @return 			해당 Panel의 Position. (col,row) 형태 <br>
	 */
	private Point destroyPanel(String xNickName) {
		Point oPos = null;
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			oPos = getPosition(oPanel);
			fNamedPanelList.remove(xNickName);
			oPanel.OnSurfaceCreated = null;
			oPanel.clear();
		}
		return oPos;
	}
	
	/**
	 * TableLayout No(row) 와 Row 내에 Column(col)을 지정하여 Control을 삭제한다.
	 * @param xRow		삭제하려는 Row No 0~
	 * @param xCol		삭제하려는 Column No 0~
	 * @param bRowRemoveIfEmpty		Row 에 Column이 하나도 없을 경우 Row도 지운다.
	 */
	private void deleteCell(int xRow, int xCol, boolean bRowRemoveIfEmpty) {
		// Negative indices, and a row index past the end of the table, change nothing.
		if ((xRow >= 0) &&  (xCol >= 0)) {
			TableRow oRow = (TableRow) fParent.getChildAt(xRow);
			if (oRow != null) {
				oRow.removeViewAt(xCol);
				if (bRowRemoveIfEmpty && (oRow.getChildCount() == 0)) {
					fParent.removeView(oRow);
				}
			}
		}
	}

	public boolean isTCPSender(String xNickName) {
		boolean bTCPUse = false;
		S_BasePanel oPanel = fNamedPanelList.get(xNickName);
		if (oPanel != null) {
			bTCPUse = oPanel.isNeedTCP();
		}
		return bTCPUse;
	}
	
	/**
	 * Every cell and row is emptied before the panels are destroyed, so getPosition finds no cell
	 * and destroyPanel only unregisters and clears each panel.
	 */
	public void clear() {
		for (int i = fParent.getChildCount()-1; i >= 0; i--) {
			TableRow oRow = (TableRow) fParent.getChildAt(i);
			
			for (int j = 0; j <= oRow.getChildCount()-1; j++) {
				((FrameLayout) oRow.getChildAt(j)).removeAllViews();
			}
			
			oRow.removeAllViews();
		}
		fParent.removeAllViews();

		// 먼저 Destroy, 후에 clear
		Vector<String> sList = new Vector<String>();
		// The keys are copied first because destroyPanel removes map entries, which would break
		// iteration over the key set itself.
		for (String xNickName: fNamedPanelList.keySet()) {
			sList.add(xNickName);
		}
		for (String xNickName: sList) {
			destroyPanel (xNickName);
		}
		sList.clear();
		
		fNamedPanelList.clear();
	}

	public int count() {
		return fNamedPanelList.size();
	}

	/**
	 * Only the local user's own panel, found by the nickname DomainList holds, shows the text, and
	 * not while it is in VIEW mode.
	 */
	public void displayText(String xMsg) {
		S_BasePanel oPanel = fNamedPanelList.get(DomainList.domainList().nickName());
		if (oPanel != null) {
			if (oPanel.getMeetiingMode() != S_Define.MeetingMode.VIEW) {
				oPanel.displayText(xMsg);
			}
		}
	}
	
	public void startCameraDevice() {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.startCameraDevice();
		}		
	}
	
	public void changeOrientation(int xOrientation) {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.changeOrientation(xOrientation);
		}
	}

	public void saveCurrent() {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.saveCurrent();
		}
	}
	
	public void saveBackgroundImage() {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.saveBackgroundImage();
		}
	}
	
	public void stopThreadCamera() {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.stopThreadCamera();
		}
	}
	
	public void stopThreadVideo() {
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			xPanel.stopThreadVideo();
		}
	}
	
	/**
	 * Parses the image header into oInfo, maps its sender id to a name through
	 * S_Define.gWhoIdNameList and keeps only the part before the S_Constant.x01 separator as the
	 * nickname; data from an unknown id or with an empty name is dropped.
	 */
	public void receiveSSData(ChannelBuffer xChannelBuffer) {
		S_Define.BitMapInfo oInfo = new S_Define.BitMapInfo("");
		byte[] oBArray = S_Define.parseImageData(xChannelBuffer, oInfo);
		
		String cName = S_Define.gWhoIdNameList.get(oInfo.xWhoID);
		if ((cName != null) && !cName.isEmpty()) {
			cName = S_MjUtil.leftOf(cName, S_Constant.x01);
			receiveSSData(cName, oBArray, oInfo);
		}
	}
	
	/**
	 * A frame whose type is anything but "@" first switches the panel on air; returns false when
	 * no panel has that name, otherwise the panel's own result.
	 */
	public boolean receiveSSData(String xName, byte[] xBuffer, S_Define.BitMapInfo xBitmapInfo) {
		boolean bResult = false;
		S_BasePanel oPanel = fNamedPanelList.get(xName);
		if (oPanel != null) {
			if (!xBitmapInfo.xType.equals("@")) {
				if (oPanel.getOnAir() == false) {
					oPanel.setOnAir(true);
				}
			}
			bResult = oPanel.receiveSSData(xName, xBuffer, xBitmapInfo);
		}
		return bResult;
	}
	
	public void receiveSCData(String xBuffer) {
	}
	
	public void receiveSCMouseData() {
	}

	/**
	 * The size getRowOnLast writes into xWH becomes the new cell's width and height.
	 */
	private S_BasePanel appendPanelAtTable(String xNickName, S_Define.MeetingMode xMeetingMode) {
		S_BasePanel panel = null;
		if (!fNamedPanelList.containsKey(xNickName)) {
			Point xWH = new Point();
			TableRow targetRow = getRowOnLast(xWH);
			panel = insertPanelAtTableRow(xNickName, xMeetingMode, targetRow, targetRow.getChildCount(), xWH.x, xWH.y);
		}
		return panel;
	}

	/**
	 * Picks or makes the row for the next cell, attaches it if new and writes the square cell side
	 * into xCellWH: fFixedRowHeight when set, else fWidth. With no rows a new row is made; a
	 * single row is kept unless, outside horizontal icon mode, one more cell would exceed fWidth;
	 * with more rows getInsertRow decides. Example: side 100, fWidth 250 and one row of 2 cells
	 * gives 300 > 250, and getInsertRow returns a new row because the first and last rows both
	 * hold 2.
	 */
	private TableRow getRowOnLast(Point xCellWH) {
		int nRowCount = fParent.getChildCount();
		TableRow targetRow;
		
		int nCellWidth = fWidth;
		if (fFixedRowHeight != -1) {
			nCellWidth = fFixedRowHeight;
		}
	
		if (nRowCount == 0) {
			targetRow = new TableRow(fParent.getContext());
		} else if (nRowCount == 1) {
			targetRow = (TableRow)fParent.getChildAt(0);
			int nColCount = getPanelCount(targetRow);
			nColCount++;	// 이 row에 새로 추가할 공간
			int nTotalWidth = nCellWidth*nColCount;
			if (!isIconmodeHorizontal() && (nTotalWidth > fWidth)) {
				targetRow = getInsertRow();
			}
		} else {
			targetRow = getInsertRow();
		}
		int nCellHeight = nCellWidth;
			
		appendRow(targetRow, nCellHeight);
		xCellWH.x = nCellWidth;
		xCellWH.y = nCellHeight;
		return targetRow;
	}
	
	/**
	 * Adds the row only if it is not already in the table, so callers may pass an attached row;
	 * icon mode leaves the row with no gravity, otherwise its cells are centered horizontally.
	 */
	private void appendRow(TableRow xRow, int xHeight) {
		// 중복 추가 방지
		if (!S_Define.isChildExist(fParent, xRow)) {
			TableRow.LayoutParams rowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, xHeight);
			rowParam.setMargins(0, 0, 0, 0);
			xRow.setLayoutParams(rowParam);
			
			if (fIsICONMode) {
				xRow.setGravity(0);
			} else {
				xRow.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			fParent.addView(xRow, rowParam);
			xRow.setBackgroundColor(fBackColor);
		}
	}

	/**
	 * The cell is a new FrameLayout handed to the panel, which starts in "ICON" display with
	 * "NOTHREAD" status; a map entry with the same nickname is replaced.
	 */
	private S_BasePanel insertPanelAtTableRow(String xNickName, S_Define.MeetingMode xMeetingMode, TableRow xRow, int xColPos, int xCellWidth, int xCellHeight) {
		FrameLayout oNewColumn = new FrameLayout(fParent.getContext());
		S_BasePanel oBasePanel = new S_BasePanel(oNewColumn);
		oBasePanel.initPanel(xNickName, xMeetingMode, "ICON", "NOTHREAD", xCellWidth, xCellHeight, fBackColor);
		
		TableRow.LayoutParams oCellParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		oCellParam.setMargins(fMargin, fMargin, 0, 0);
		xRow.addView(oNewColumn, xColPos, oCellParam);
		
		fNamedPanelList.put(xNickName, oBasePanel);
		oBasePanel.setScreenMax(xCellWidth, xCellHeight);
		
		return oBasePanel;
	}

	@SuppressWarnings("unused")
	private void adjustWidth(TableRow xTargetRow, int xCellWidth) {
		FrameLayout oCol;
		for (int col = 0; col < xTargetRow.getChildCount(); col++) {
			oCol = (FrameLayout) xTargetRow.getChildAt(col);
			getPanelOfColumn(oCol).setScreenMax(xCellWidth, -1);
		}
	}
	
	/**
	 * Matches the panel's cell by identity and returns it as (col,row), so x is the column and y
	 * the row; null when the cell is not in the table.
	 */
	private Point getPosition(S_BasePanel xPanel) {
		TableRow oRow;
		
		for (int row = 0; row < fParent.getChildCount(); row++) {
			oRow = (TableRow) fParent.getChildAt(row);
			for (int col = 0; col < oRow.getChildCount(); col++) {
				if (oRow.getChildAt(col) == xPanel.getParentControl()) {
					return new Point(col, row);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * fWidth divided by the largest cell count of any row, or fWidth when the table has no cells;
	 * for example fWidth 600 with a widest row of 3 gives 200.
	 */
	private int getCellWidth() {
		TableRow oRow;
		int nMaxCol = 0;
		
		for (int i = 0; i <= fParent.getChildCount()-1; i++) {
			oRow = (TableRow) fParent.getChildAt(i);
			if (oRow.getChildCount() > nMaxCol) {
				nMaxCol = oRow.getChildCount();
			}
		}
		return (nMaxCol == 0) ? fWidth : fWidth / nMaxCol;
	}
	
	private int getMinCellSize() {
		return S_Define.ICON_BAR_WIDTH;
	}
	
	/**
	 * With a fixed row height that value is returned; otherwise fHeight minus the measured heights
	 * of the rows above xRow, which subtracts every row when xRow is not in the table.
	 */
	private int getCellHeight(TableRow xRow) {
		if (fFixedRowHeight == -1) {
			TableRow oRow;
			int nHeight = 0;
	
			for (int i = 0; i <= fParent.getChildCount()-1; i++) {
				oRow = (TableRow) fParent.getChildAt(i);
				if (oRow == xRow) {
					break;
				} else {
					nHeight = nHeight + oRow.getHeight();
				}
			}
			return fHeight - nHeight;
		} else {
			return fFixedRowHeight;
		}
	}

	/**
	 * Rounds xTotalCount up over the number of minimum-size cells that fit in fWidth, never below
	 * 1: fWidth 500 and a minimum of 100 give 5 columns, so 12 panels need 3 rows. It stays at 1
	 * when the minimum is 0 or wider than fWidth.
	 */
	private int getBestRowCount(int xTotalCount) {
		int nColCount, nRowCount = 1, nMinSize;
		
		nMinSize = getMinCellSize();
		if (nMinSize != 0) {
			nColCount = fWidth / nMinSize;
			if (nColCount > 0) {
				nRowCount = xTotalCount / nColCount;
				if ((xTotalCount % nColCount) > 0) {
					nRowCount++;
				}
				if (nRowCount == 0) {
					nRowCount = 1;
				}
			}
		}
		return nRowCount;
	}
	
	/**
	 * Detaches every cell from the start position onward, deletes rows left empty and places the
	 * cells again; does nothing until fWidth is positive.
	 */
	private void reArrange(Point xPos) {
		if (fWidth > 0) {
			int nStartRow, nStartCol;
			if (xPos == null) {
				nStartRow = 0;
				nStartCol = 0;
			} else {
				// Here x is the start row and y the start column, the reverse of the (col,row)
				// points from getPosition; the start column applies to every scanned row, not only
				// the first.
				nStartRow = xPos.x;
				nStartCol = xPos.y;
			}
			
			Vector<FrameLayout> oColList = new Vector<FrameLayout>();

			TableRow oRow;
			FrameLayout oCol;
			int nRowCount = fParent.getChildCount();

			int i, j;
			FrameLayout oMyFace = null;
			
			for (i = nStartRow; i < nRowCount; i++) {
				oRow = (TableRow) fParent.getChildAt(i);
				for (j = nStartCol; j < oRow.getChildCount(); j++) {
					oCol = (FrameLayout) oRow.getChildAt(j);
					S_BasePanel oBasePanel = (S_BasePanel)oCol.getChildAt(0);
					// In my-face-first grid mode the top-left cell stays in place when its panel
					// is sending over TCP, so it remains first after the relayout.
					if (S_Define.gGridPanelIsMyFaceFirst && !fIsICONMode && oBasePanel.isTCPSending() && i==0 && j==0) {
						oMyFace = oCol;
					} else {
						oColList.add(oCol);
					}
				}
			}
			
			// Cells are detached only after the scan, so the removals cannot shift indices that
			// are still being read.
			for (FrameLayout xCol: oColList) {
				((TableRow) xCol.getParent()).removeView(xCol);
			}
			// 빈 Row 삭제
			for (i = nRowCount-1; i >= 0; i--) {
				// Walking from the last row down means each removal leaves the rows still to check
				// at their indices.
				oRow = (TableRow)fParent.getChildAt(i);
				if (oRow.getChildCount() == 0) {
					fParent.removeView(oRow);
				}
			}

			Point xWH = new Point(0, 0);
			// The kept own cell is sized to the grid side and put at the head of the list so it is
			// resized together with the others.
			if (S_Define.gGridPanelIsMyFaceFirst && !fIsICONMode) {
				int nCellWidth = addCellNxN(oColList);
				if (oMyFace != null) {
					oMyFace.getLayoutParams().width = nCellWidth;
					oMyFace.getLayoutParams().height = nCellWidth;
					oColList.insertElementAt(oMyFace, 0);	// myface 는 첫 column 이되게 insert
				}
				// Panels get the cell side minus fMargin, matching the margin set on each cell.
				panelListSizeChange(oColList, nCellWidth-fMargin, nCellWidth-fMargin);
			} else {
				for (FrameLayout xCol: oColList) {
					// Each cell picks its row in turn, so rows fill as getRowOnLast allows; every
					// pass writes the same square side into xWH, which then sizes all panels.
					TableRow targetRow = getRowOnLast(xWH);
					TableRow.LayoutParams oCellParam = new TableRow.LayoutParams(xWH.x, xWH.y);
					oCellParam.setMargins(fMargin, fMargin, 0, 0);
					targetRow.addView(xCol, oCellParam);
				}
				panelListSizeChange(oColList, xWH.x-fMargin, xWH.y-fMargin);
			}
		}
	}
	
	/**
	 * Places the cells as a grid of squares whose side is fFixedRowHeight, or fWidth when that is
	 * -1, and returns that side. Each row already in the table counts as one occupied cell; after
	 * reArrange only the row holding the kept own cell can remain.
	 */
	private int addCellNxN(Vector<FrameLayout> xCellList) {
		Point xWH = new Point();
		int nCellWidth = fWidth;
		if (fFixedRowHeight != -1) {
			nCellWidth = fFixedRowHeight;
		}
	
		// NxN Cell 배치
		int nBestColCount, nBestRowCount;
		int nTotalCellCount = xCellList.size() + fParent.getChildCount();
		getNxN(nCellWidth, nTotalCellCount, xWH); // 여기서 xWH에 (x,y) 계산됨.
		nBestColCount = xWH.x;
		nBestRowCount = xWH.y;
		
		// The first row takes the remainder so later rows are full; for example 7 cells in 3
		// columns give rows of 1, 3 and 3 cells.
		int nFirstColCount = nTotalCellCount % nBestColCount;
		if (nFirstColCount == 0) {
			nFirstColCount = nBestColCount; // 첫줄 Column 갯수, 이후는 nBestCount개수
		}
		
		TableRow targetRow;
		int nRow, nCol, nStartCol, nMaxCount;
		FrameLayout oCol;
		int nColIndex = -1;
		
		for (nRow = 0; nRow < nBestRowCount; nRow++) {
			nStartCol = 0;
			// Row 0 reuses the table's first row and continues after its cells; with the kept own
			// cell already there and a first-row count of 1, nothing more is added to it.
			if ((nRow == 0) && (fParent.getChildCount() > 0)) {
				targetRow = (TableRow) fParent.getChildAt(0);
				nStartCol = targetRow.getChildCount();
			} else {
				targetRow = new TableRow(fParent.getContext());
			}
			
			for (nCol = nStartCol; nCol < nBestColCount; nCol++) {
				if ((nFirstColCount > 0) && (nRow == 0) && (nCol > nFirstColCount-1)) {
					break;
				}
				nColIndex++;
				nMaxCount = xCellList.size()-1;
				// Grid slots past the end of the list stay empty.
				if (nColIndex <= nMaxCount) {
					oCol = xCellList.elementAt(nColIndex);
					TableRow.LayoutParams oCellParam = new TableRow.LayoutParams(nCellWidth, nCellWidth);
					oCellParam.setMargins(fMargin, fMargin, 0, 0);
					// A view can have only one parent, so the cell leaves any row it still sits in
					// before it is added.
					TableRow oParent = (TableRow)oCol.getParent();
					if (oParent != null) {
						oParent.removeView(oCol);
					}
					targetRow.addView(oCol, oCellParam);
				}
			}
			// appendRow skips rows already attached, so the reused first row is not added twice.
			appendRow(targetRow, nCellWidth);
		}
		return nCellWidth;
	}
	
	/**
	 * Columns without a panel child are skipped.
	 */
	private void panelListSizeChange(Vector<FrameLayout> xCellList, int xWidth, int xHeight) {
		for (FrameLayout xCol: xCellList) {
			S_BasePanel oBasePanel = (S_BasePanel)xCol.getChildAt(0);
			if (oBasePanel != null) {
				oBasePanel.setSize(xWidth, xHeight);
				oBasePanel.setScreenMax(xWidth, xHeight);
			}
		}
	}
	
	/**
	 * Writes the column count to xXY.x and the rounded-up row count to xXY.y. An explicit layout
	 * width is used, while a negative one (a match or wrap setting) falls back to the measured
	 * width; for example width 720 and side 200 give 3 columns, so 8 panels need 3 rows.
	 */
	private void getNxN(int xCellWidth, int xPanelNo, Point xXY) {
		int xWidth = fParent.getLayoutParams().width;
		if (xWidth < 0) {
			xWidth = fParent.getWidth();
		}
		// A width narrower than one cell, such as before the table is measured, still gives one
		// column.
		int nColCount = Math.max(1, xWidth / xCellWidth);
		int nRowCount = xPanelNo / nColCount;
		if (xPanelNo % nColCount != 0) {
			nRowCount++;
		}
		
		xXY.x = nColCount;
		xXY.y = nRowCount;
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it change this manager's
	 * state.
	 */
	public HashMap<String, S_BasePanel> getNamedPanelList() {
		return fNamedPanelList;
	}
	
	/**
	 * Counts cells in the table, which can differ from count(), the number of map entries.
	 */
	public int getPanelCount() {
		int nCount = 0;
		int i;

		for (i = 0; i <= fParent.getChildCount()-1; i++) {
			nCount = nCount + getPanelCount((TableRow) fParent.getChildAt(i));
		} 
		return nCount;
	}
	
	/**
	 * Always equals the row's child count.
	 */
	private int getPanelCount(TableRow xRow) {
		int nCount = 0;
		int i;
		
		for (i = 0; i <= xRow.getChildCount()-1; i++) {
			nCount = nCount + 1;
		} 
		return nCount;
	}
	
	/**
	 * Needs at least one row. Starts a new row once the last row holds as many cells as the first,
	 * otherwise fills the shorter last row; rows of 3 and 2 cells return the last row.
	 */
	private TableRow getInsertRow() {
		TableRow oFirstRow = (TableRow) fParent.getChildAt(0);
		TableRow oLastRow = (TableRow) fParent.getChildAt(fParent.getChildCount()-1);
		TableRow oRow; 
		
		if (oLastRow.getChildCount() >= oFirstRow.getChildCount()) {
			oRow = new TableRow(fParent.getContext());
		} else {
			oRow = oLastRow;
		}
		return oRow;
	}
	
	/**
	 * Searches by cell identity; null when no registered panel lives in that column.
	 */
	private S_BasePanel getPanelOfColumn(FrameLayout xColumn) {
		S_BasePanel oResult = null;
		for (S_BasePanel xPanel: fNamedPanelList.values()) {
			FrameLayout oColumn = (FrameLayout) xPanel.getParentControl();
			if (oColumn == xColumn) {
				oResult = xPanel;
				break;
			}
		}
		return oResult;
	}
	
	/**
	 * Places an existing cell, whose first child must be an S_BasePanel, into xTableLayout as a
	 * square of side xRowHeight and registers its panel; fMargin is replaced for later layouts
	 * too. Cells per row are the table width over xRowHeight, so a width of 500 and a height of
	 * 120 give 4.
	 */
	public void addCell(TableLayout xTableLayout, FrameLayout xCell, int xRowHeight, int xMargin) {
		
		TableRow targetRow = null;
		fMargin = xMargin;
		
		int xWidth = xTableLayout.getLayoutParams().width;
		if (xWidth < 0) {
			xWidth = xTableLayout.getWidth();
		}
		int nColCount = xWidth / xRowHeight;
		int nRowCount = xTableLayout.getChildCount();
		
		if (nRowCount >= 1) {
			targetRow = (TableRow) xTableLayout.getChildAt(nRowCount-1);
		}

		// 마지막 Row가 없거나, 가로 아이콘 모드가 아닐 때 Row가 가득 차면 새 Row 추가
		if ((targetRow == null) || (!isIconmodeHorizontal() && (targetRow.getChildCount() >= nColCount))) {
			targetRow = new TableRow(xTableLayout.getContext());
			targetRow.setBackgroundColor(fBackColor);
			TableRow.LayoutParams oRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, xRowHeight);
			oRowParam.setMargins(0, 0, 0, 0);
			if (fIsICONMode) {
				targetRow.setGravity(0);
			} else {
				targetRow.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			xTableLayout.addView(targetRow, oRowParam);
		}

		S_BasePanel oBasePanel = (S_BasePanel)xCell.getChildAt(0);
		oBasePanel.setSize(xRowHeight-fMargin, xRowHeight-fMargin);
		oBasePanel.setScreenMax(xRowHeight-fMargin, xRowHeight-fMargin);
		TableRow.LayoutParams oCellParam = new TableRow.LayoutParams(xRowHeight, xRowHeight);
		oCellParam.setMargins(fMargin, fMargin, 0, 0);
		targetRow.addView(xCell, oCellParam);
		
		registerNickName(oBasePanel.getNickName(), oBasePanel);
	}

	/**
	 * Only updates the map, replacing any entry with that name; the view tree is not touched.
	 */
	public void registerNickName(String xNickName, S_BasePanel xBasePanel) {
		fNamedPanelList.put(xNickName, xBasePanel);
	}
	
	/**
	 * Only drops the map entry; the panel's cell stays in the table.
	 */
	public void unRegisterNickname(String xNickName) {
		fNamedPanelList.remove(xNickName);
	}
	
	/**
	 * Moves every cell that holds a child into xNewParent, which becomes fParent, and stores
	 * xRowHeight as the fixed row height and xMargin as the margin. Cells are collected before
	 * fParent changes because the later steps work on the new table; the old table keeps its rows.
	 */
	public void changeParent(TableLayout xNewParent, int xRowHeight, int xMargin) {
		Vector<FrameLayout> oList = new Vector<FrameLayout>();
		
		fFixedRowHeight = xRowHeight;
		fMargin = xMargin;
		
		for (int i = 0; i <= fParent.getChildCount()-1; i++) {
			TableRow oRow = (TableRow) fParent.getChildAt(i);
			for (int j = 0; j <= oRow.getChildCount()-1; j++) {
				FrameLayout oCell = (FrameLayout) oRow.getChildAt(j);
				if (oCell.getChildAt(0) != null) {
					oList.add(oCell);
				}
			}
		}

		fParent = xNewParent;
		
		if (S_Define.gGridPanelIsMyFaceFirst && !fIsICONMode) {
			int nCellWidth = addCellNxN(oList);  
			panelListSizeChange(oList, nCellWidth-fMargin, nCellWidth-fMargin); 
		} else {
			// Each cell leaves its old row first, because addCell adds it to a row of the new
			// table.
			for (FrameLayout oCell: oList) {
				TableRow oRow = (TableRow)oCell.getParent();
				oRow.removeView(oCell);
				addCell(xNewParent, oCell, xRowHeight, xMargin);
			}
		}
		// fBackColor is reapplied so the new table and its rows match.
		changeBackgroudColor(fBackColor);
		fParent.setGravity (Gravity.CENTER_VERTICAL);
	}

	/**
	 * Colors the table and its rows, not the cells, and keeps the color for rows made later.
	 */
	private void changeBackgroudColor(int xColor) {
		fBackColor = xColor;
		
		fParent.setBackgroundColor(fBackColor);
		for (int i = 0; i <= fParent.getChildCount()-1; i++) {
			TableRow oRow = (TableRow) fParent.getChildAt(i);
			oRow.setBackgroundColor(fBackColor);
		}
	}
	
	/**
	 * Only the flag and the colors change; cells keep their places until the next reArrange or
	 * addCell.
	 */
	public void changeICONMode(boolean xIconMode) {
		fIsICONMode = xIconMode;
		if (fIsICONMode) {
			changeBackgroudColor(S_Define.gTopActivity.getResources().getColor(R.color.Wheat));
		} else {
			changeBackgroudColor(S_Define.gTopActivity.getResources().getColor(R.color.WhiteSmoke));
		}
	}
}
