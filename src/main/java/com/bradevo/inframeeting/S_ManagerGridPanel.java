/*
 * Moves the shared own-face panel (S_Define.gMyFacePanel) between its small bar holder
 * (fAct.fMyFacePanel) and the first cell of a grid table, next to the other faces held by a
 * S_ManagerTablePanel. init shows the grid layout, wraps the own panel in a new FrameLayout cell,
 * adds that cell first, registers it under the user's nickname and then moves the manager's panels
 * into the same table. close undoes this: it puts the own panel back in the bar holder,
 * unregisters the nickname, returns the manager to icon mode inside the face panel's table and
 * empties the grid. reArrange resizes the cells from the current panel count. init must run before
 * reArrange, because man() is null until then.
 */
package com.bradevo.inframeeting;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.bradevo.inframeeting.intf.OnNotify;

public class S_ManagerGridPanel {
	/**
	 * Grid table that receives the cells; close removes every view from it.
	 */
	private TableLayout fTableLayout = null; 
	/**
	 * Manager of the other faces; null until init, and replaced on each later init.
	 */
	private S_ManagerTablePanel fOtherFacePanel = null;
	private S_ActivityPanel fAct = null;
	private S_ActivityPanel_Func fActFunc = null;

	public S_ManagerGridPanel(S_ActivityPanel xAct, S_ActivityPanel_Func xActFunc, TableLayout xParent) {
		fTableLayout = xParent;
		fAct = xAct;
		fActFunc = xActFunc;
	}
	
	public void init(S_ManagerTablePanel xMan, S_Define.MeetingMode xBroadMeetingMode, int xRowHeight) {
		// A second init clears the previous manager before adopting the new one, so two managers
		// never share the table.
		if (fOtherFacePanel != null) {
			fOtherFacePanel.clear();
			fOtherFacePanel = null;
		}
		
		fOtherFacePanel = xMan; 

		fAct.fGridViewerLayout.setVisibility(View.VISIBLE);
		fAct.fBaseViewerLayout.setVisibility(View.INVISIBLE);
		
		// The same margin value goes to addCell and changeParent, so the own cell and the other
		// cells are spaced alike.
		int nMargin = 2;
		
		// A view that still has a parent cannot be added to another ViewGroup, so the panel is
		// detached from its current parent first.
		ViewGroup oOldParent = (ViewGroup)S_Define.gMyFacePanel.getParent();
		if (oOldParent != null)
			oOldParent.removeView(S_Define.gMyFacePanel);
		
		// The own panel goes into its own FrameLayout so that it is added to the table like any
		// other cell.
		FrameLayout oFirstCell = new FrameLayout(fAct.getBaseContext());
		oFirstCell.addView(S_Define.gMyFacePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		fOtherFacePanel.changeICONMode(false);
		fOtherFacePanel.addCell(fTableLayout, oFirstCell, xRowHeight, nMargin);
		// getChildAt(0) is the own panel that was just added, so the nickname maps to the user's
		// own face.
		fOtherFacePanel.registerNickName(DomainList.domainList().nickName(), (S_BasePanel)oFirstCell.getChildAt(0));
		
		S_Define.gMyFacePanel.changeParent(oFirstCell);
		
		// Only when a meeting mode is given is the own panel rebuilt in that mode; the click
		// handlers are saved before clear and initPanel and set again afterwards, so taps keep
		// working.
		if (xBroadMeetingMode != null) {
			OnNotify saveOnShortClick = S_Define.gMyFacePanel.OnShortClick;
			OnNotify saveOnLongClick = S_Define.gMyFacePanel.OnLongClick;
			
			S_Define.gMyFacePanel.clear();
			S_Define.gMyFacePanel.initPanel("LEFTPANEL\6", xBroadMeetingMode, "ICON", "NOTHREAD", xRowHeight, xRowHeight, Color.BLACK);

			S_Define.gMyFacePanel.OnShortClick = saveOnShortClick;
			S_Define.gMyFacePanel.OnLongClick = saveOnLongClick;
			
			// Once the rebuilt panel's surface exists, its thread is started and the current
			// domain connection is attached.
			S_Define.gMyFacePanel.OnSurfaceCreated = new OnNotify() {
				@Override
				public void onNotify(String xMsg) {
					S_Define.gMyFacePanel.setThreadStatus("STARTTHREAD");
	
					if (S_Define.gMyFacePanel != null)
						S_Define.gMyFacePanel.assignCOMM(DomainList.domainList().domainConn());
				}
			};
		}
		
		// The manager's panels move into the table after the own cell was added, which keeps the
		// own cell first.
		fOtherFacePanel.changeParent(fTableLayout, xRowHeight, nMargin);
	}
	
	
	public void close() {
		// Close does nothing when the panel has no parent or is already in its bar holder, for
		// example if init never ran or close already ran.
		if (S_Define.gMyFacePanel.getParent() == fAct.fMyFacePanel || fOtherFacePanel == null)
			return;
		FrameLayout oCell = (FrameLayout)S_Define.gMyFacePanel.getParent();
		if (oCell == null)
			return;
		
		oCell.removeView(S_Define.gMyFacePanel);
		// Shrinks the panel back to the icon bar size before it goes back into the bar holder.
		S_Define.gMyFacePanel.setScreenMax(S_Define.ICON_BAR_WIDTH, S_Define.ICON_BAR_WIDTH);
		fAct.fMyFacePanel.addView(S_Define.gMyFacePanel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		S_Define.gMyFacePanel.changeParent(fAct.fMyFacePanel);
		
	    // The margins are set after addView, because the panel gets its layout params from the
	    // holder only when it is added.
	    FrameLayout.LayoutParams oParam = (FrameLayout.LayoutParams)S_Define.gMyFacePanel.getLayoutParams();
	    oParam.setMargins(2, 2, 2, 2);
		
		fOtherFacePanel.unRegisterNickname(DomainList.domainList().nickName());
		fOtherFacePanel.changeICONMode(true);
		fOtherFacePanel.setScreenMax(fActFunc.getFacePanelWidth(), fActFunc.getFacePanelHeight());
		// The manager goes back into the table that is the first child of the face panel.
		fOtherFacePanel.changeParent((TableLayout)fAct.fFacePanel.getChildAt(0), S_Define.ICON_BAR_WIDTH, 2);
	    
		fAct.fGridViewerLayout.setVisibility(View.INVISIBLE);
		fAct.fBaseViewerLayout.setVisibility(View.VISIBLE);
		
		fTableLayout.removeAllViews();
	}
	
	public S_ManagerTablePanel man() {
		return fOtherFacePanel;
	}
	
	/**
	 * Takes the long and short sides of the master panel and lets S_Define.getBestSideLength
	 * choose a cell side for xCount cells, then subtracts 2 for the margin; a side of 300 gives a
	 * width of 298.
	 */
	public int getBestWidth(int xCount) {
		int nLong = Math.max(fActFunc.getMasterPanelWidth(), fActFunc.getMasterPanelHeight());
		int nShort = Math.min(fActFunc.getMasterPanelWidth(), fActFunc.getMasterPanelHeight());
		
		int nGetBestSideLength = S_Define.getBestSideLength(nLong, nShort, xCount);
		int nWidth = nGetBestSideLength - 2;
		
		return nWidth;
	}
	
	public void reArrange() {
		// Uses man(), so this needs an earlier init.
		int nCount = man().getPanelCount();
		int nBestWidth = getBestWidth(nCount);
		
		man().setScreenMax(fActFunc.getMasterPanelWidth(), fActFunc.getMasterPanelHeight(), nBestWidth);
	}
}
