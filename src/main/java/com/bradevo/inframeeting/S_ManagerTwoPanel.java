/*
 * Keeps at most two panels inside one parent view: a main panel sized by the caller and a small
 * square panel laid over it at the right edge. The small panel is anchored at the top or bottom,
 * as S_Define.gIsSmallScreenPos says. setDataPanel is the entry point: it reuses the small panel,
 * replaces the main one, or moves the current main panel into the small slot, then builds a new
 * main panel. Each panel starts broadcasting or viewing only when its surface is created. The
 * small panel can be double-tapped to swap with the main one, dragged past the screen edge to stop
 * it, and cycled through three sizes; most public methods pass a command on to whichever panels
 * exist.
 */
package com.bradevo.inframeeting;

import android.graphics.Point;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bradevo.inframeeting.intf.OnNotify;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_MjUtil;

import org.jboss.netty.buffer.ChannelBuffer;

public class S_ManagerTwoPanel {
    private ViewGroup fParent = null;

    // 메인화면객체
    public S_BasePanel fFirstPanel = null;
    private S_BasePanel fSecondPanel = null;

    /**
     * Square sizes for the small panel, at two, three and four times ICON_BAR_WIDTH; each value is
     * used for both width and height, and changeRightPanelSize cycles the index 0, 1, 2, 0.
     */
    private int[] fSecondPanelSizeArray = {(S_Define.ICON_BAR_WIDTH * 2), (S_Define.ICON_BAR_WIDTH * 3), (S_Define.ICON_BAR_WIDTH * 4)};
    private int fSecondPanelSizeIndex = 0;
    /**
     * Set from the small panel's laid-out position after its surface size changes or when
     * screenLayoutChanged is called; the top value is where a drag starts when the small panel is
     * anchored at the bottom.
     */
    private int fSecondPanelTop = 0;
    private int fSecondPanelLeft = 0;

    // 이벤트가 들어갈 부분
    public OnNotify OnPanelCountChanged = null;
    /**
     * OnPanelAdded and OnPanelRemoved receive the panel object itself, and OnPanelCountChanged
     * receives "+" or "-".
     */
    public OnNotifyObject OnScreenSizeChanged = null;
    public OnNotifyObject OnPanelAdded = null;
    public OnNotifyObject OnPanelRemoved = null;

    /**
     * Gravity and margins set by this class only take effect when the parent honours
     * FrameLayout.LayoutParams, as a FrameLayout does.
     */
    public S_ManagerTwoPanel(ViewGroup xLayout) {
        fParent = xLayout;
    }

    /**
     * Returns the panel that will show the new source. With no main panel, a new main panel is
     * built. With both panels present and both the small panel and the request in VIEW mode, the
     * small panel is rebuilt in place at its current size. With both present in any other mode
     * mix, the main panel is replaced. With only a main panel, the main panel is replaced if it
     * and the request agree on whether TCP is needed; otherwise the old main panel is kept and
     * moved into the small slot.
     */
    public S_BasePanel setDataPanel(String xNickName, S_Define.MeetingMode xMeetingMode, String xType, String xStatus,
                                          int xWidth, int xHeight, int xBackColor) {
        S_BasePanel oSpanelSaved = null;

        if (fFirstPanel != null) {
            if (fSecondPanel != null)
                if (((fSecondPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW) && (xMeetingMode == S_Define.MeetingMode.VIEW))) {
                    fSecondPanel.clear();
                    resetPanel(fSecondPanel, xNickName, xMeetingMode, xType, xStatus, fSecondPanel.getWidth(), fSecondPanel.getHeight(), xBackColor);
                    return fSecondPanel;
                } else
                    removeFirstPanel();
            else {
                // 같은 종류(TCP 필요 여부)면 교체, 다르면 기존 패널을 작은 화면으로 옮김
                boolean oFirstRegist = ( (S_Define.isNeedTCP(xMeetingMode) && (fFirstPanel.isNeedTCP())) ||
                        (!S_Define.isNeedTCP(xMeetingMode) && (!fFirstPanel.isNeedTCP())) );

                // Replaced when both need TCP or neither does, so at most one panel of each kind
                // stays in the pair.
                if (oFirstRegist)
                    removeFirstPanel();
                else {
                    oSpanelSaved = fFirstPanel;
                    // Only detached, not cleared, so the panel keeps its state when
                    // move2SecondPanel re-adds it.
                    fParent.removeView(fFirstPanel);
                }
            }
        }

        fFirstPanel = new S_BasePanel(fParent);

        resetPanel(fFirstPanel, xNickName, xMeetingMode, xType, xStatus, xWidth, xHeight, xBackColor);

        // Done after the new main panel exists: the small panel's margins read the main panel's
        // caption bar height, and adding it after the main panel keeps it drawn above.
        if (oSpanelSaved != null)
            move2SecondPanel(oSpanelSaved);

        // Runs once: the handler clears itself on first call, so the listeners hear about the new
        // panel only after its surface has a real size.
        fFirstPanel.OnSurfaceSizeChanged = new OnNotifyObject() {
            @Override
            public void onNotify(final Object xObj) {
                if (fFirstPanel != null) {
                    fFirstPanel.OnSurfaceSizeChanged = null;

                    if (OnScreenSizeChanged != null) {
                        OnScreenSizeChanged.onNotify(xObj);
                    }
                    if (OnPanelCountChanged != null) {
                        OnPanelCountChanged.onNotify("+");
                    }
                    if (OnPanelAdded != null) {
                        OnPanelAdded.onNotify(fFirstPanel);
                    }

                    fFirstPanel.drawBackgroudLastImageOnSurface();

                    if (fSecondPanel != null) {
                        // Redrawing the main panel could cover the overlay, so the small panel is
                        // raised again.
                        fSecondPanel.bringToFront();
                    }
                }
            }
        };

        return fFirstPanel;
    }

    /**
     * Configures a panel for its slot and re-attaches it to the parent. The main panel takes the
     * given size. The small panel is anchored right-top or right-bottom, and setSecondPanelInit
     * then overrides the given size with the current square size. Starting the data flow is
     * deferred to the panel's surface-created callback.
     */
    private void resetPanel(final S_BasePanel xPanel, String xNickName, S_Define.MeetingMode xMeetingMode, String xType, String xStatus,
                                  int xWidth, int xHeight, int xBackColor) {
        xPanel.initPanel(xNickName, xMeetingMode, xType, xStatus, xWidth, xHeight, xBackColor);

        final FrameLayout.LayoutParams oParamF = new FrameLayout.LayoutParams(xWidth, xHeight);
        if (xPanel == fFirstPanel) {
            xPanel.setSecondPanel(false);
            // For a SurfaceView, the main panel's surface is not a media overlay and the small
            // panel's surface is one, so the small surface draws above the main surface; a
            // TextureView is drawn with the normal view order and is left alone.
            if ((xPanel.surfaceControl() != null) && (!(xPanel.surfaceControl() instanceof TextureView))) {
                ((SurfaceView) xPanel.surfaceControl()).setZOrderMediaOverlay(false);
            }
        } else {
            if (S_Define.gIsSmallScreenPos.equals("TOP.RIGHT")) {
                oParamF.gravity = Gravity.RIGHT | Gravity.TOP;
                oParamF.setMargins(0, getSecondPanelMarginTop(),  getSecondPanelMarginRight(), 0);
            } else {
                oParamF.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                oParamF.setMargins(0, 0, getSecondPanelMarginRight(), getSecondPanelMarginBottom());
            }

            xPanel.setSecondPanel(true);
            if ((xPanel.surfaceControl() != null) && (!(xPanel.surfaceControl() instanceof TextureView))) {
                ((SurfaceView) xPanel.surfaceControl()).setZOrderMediaOverlay(true);
            }
        }

        // Removing first lets the same panel be added again; addView throws if the child still has
        // a parent, and removeView does nothing for a view that is not a child.
        fParent.removeView(xPanel);
        fParent.addView(xPanel,  oParamF);
        // Width and height are also written to the params the parent now holds, so later reads
        // through getLayoutParams see the requested size.
        xPanel.getLayoutParams().width = xWidth;
        xPanel.getLayoutParams().height = xHeight;
        fParent.requestLayout();

        xPanel.setWindowButton(false);

        // Any mode other than VIEW sends data, so it starts a broadcast; VIEW only receives, so it
        // starts a viewer.
        if (xMeetingMode != S_Define.MeetingMode.VIEW) {
            xPanel.OnSurfaceCreated = new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    start_Broadcast(xPanel);
                }
            };

        } else {
            xPanel.OnSurfaceCreated = new OnNotify() {
                @Override
                public void onNotify(String xMsg) {
                    start_Viewer(xPanel);
                }
            };
        }

        if (xPanel == fSecondPanel)
            setSecondPanelInit();

        // Posted to the panel handler after every reset, as after every removal, so the handler
        // learns the panel set has changed.
        S_Define.postMessage(S_Define.gPanelHandler, 427, "");
    }

    /**
     * Makes an existing panel the main panel at the given size, removing any current main panel
     * first. It does not clear fSecondPanel and fires no added event, so a caller moving the small
     * panel up must null the small slot itself.
     */
    private void move2FirstPanel(S_BasePanel xPanel, int xWidth, int xHeight) {
        if (fFirstPanel != null)
            removeFirstPanel();

        final FrameLayout.LayoutParams oParamF1 = new FrameLayout.LayoutParams(xWidth, xHeight);

        xPanel.setSecondPanel(false);

        if ((xPanel.surfaceControl() != null) && (!(xPanel.surfaceControl() instanceof TextureView))) {
            ((SurfaceView) xPanel.surfaceControl()).setZOrderMediaOverlay(false);
        }

        fParent.removeView(xPanel);
        fParent.addView(xPanel, oParamF1);
        xPanel.getLayoutParams().width = xWidth;
        xPanel.getLayoutParams().height = xHeight;

        // Black marks the main slot; setSecondPanelInit paints the small slot red.
        xPanel.setBackgroundColor(0xFF000000);
        xPanel.setScreenMax(xWidth, xHeight);

        fFirstPanel = xPanel;
    }

    /**
     * Puts a panel in the small slot, first removing and announcing any panel already there. It
     * fires OnPanelAdded and then installs the size, colour and gesture handlers.
     */
    private void move2SecondPanel(S_BasePanel xPanel) {
        if (fSecondPanel != null)
            removeSecondPanel();

        // With index 0 the panel is a square of twice ICON_BAR_WIDTH on each side.
        final FrameLayout.LayoutParams oParamF2 = new FrameLayout.LayoutParams(fSecondPanelSizeArray[fSecondPanelSizeIndex], fSecondPanelSizeArray[fSecondPanelSizeIndex]);
        if (S_Define.gIsSmallScreenPos.equals("TOP.RIGHT")) {
            oParamF2.gravity = Gravity.RIGHT | Gravity.TOP;
            oParamF2.setMargins(0, getSecondPanelMarginTop(),  getSecondPanelMarginRight(), 0);
        } else {
            oParamF2.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            oParamF2.setMargins(0, 0, getSecondPanelMarginRight(), getSecondPanelMarginBottom());
        }

        xPanel.setSecondPanel(true);

        if ((xPanel.surfaceControl() != null) && (!(xPanel.surfaceControl() instanceof TextureView))) {
            ((SurfaceView) xPanel.surfaceControl()).setZOrderMediaOverlay(true);
        }
        fParent.removeView(xPanel);
        fParent.addView(xPanel, oParamF2);

        fSecondPanel = xPanel;

        if (OnPanelAdded != null) {
            OnPanelAdded.onNotify(fSecondPanel);
        }

        setSecondPanelInit();
    }

    /**
     * Swaps the panels by rebuilding rather than by moving views. Both panels save their state,
     * the small panel is detached without being cleared or announced, and setDataPanel builds a
     * new main panel from the small panel's nickname, mode, type and status at the main panel's
     * size. The old main panel then moves into the small slot if its TCP need differs, or is
     * removed if it matches.
     */
    private void swapPanel() {
        if ((fFirstPanel != null) && (fSecondPanel != null)) {
            S_BasePanel o2Panel = fSecondPanel;

            fFirstPanel.saveCurrent();
            fSecondPanel.saveCurrent();

            fParent.removeView(fSecondPanel);
            // Emptying the slot makes setDataPanel take its main-panel-only branch instead of the
            // reuse branch.
            fSecondPanel = null;

            setDataPanel(o2Panel.getNickName(), o2Panel.getMeetiingMode(), o2Panel.getType(), o2Panel.getThreadStatus(),
                                fFirstPanel.getWidth(), fFirstPanel.getHeight(), 0xFF000000);

            fFirstPanel.drawBackgroudLastImageOnSurface();
        }
    }

    /**
     * Listeners are told before clear() so they still see the panel's state. When there is no main
     * panel, nothing happens, including no message post.
     */
    private void removeFirstPanel() {
        if (fFirstPanel != null) {
            if (OnPanelRemoved != null) {
                OnPanelRemoved.onNotify(fFirstPanel);
            }
            fFirstPanel.clear();
            fFirstPanel.setVisibility(View.INVISIBLE);

            fParent.removeView(fFirstPanel);
            fFirstPanel = null;
            S_Define.postMessage(S_Define.gPanelHandler, 427, "");
        }
    }

    private void removeSecondPanel() {
        if (fSecondPanel != null) {
            if (OnPanelRemoved != null) {
                OnPanelRemoved.onNotify(fSecondPanel);
            }
            fSecondPanel.clear();
            fSecondPanel.setVisibility(View.INVISIBLE);

            fParent.removeView(fSecondPanel);
            fSecondPanel = null;
            S_Define.postMessage(S_Define.gPanelHandler, 427, "");
        }
    }

    /**
     * Does nothing for null. The count listener gets "-" for any non-null panel, even one that is
     * in neither slot.
     */
    public void removePanel(S_BasePanel xPanel, boolean bReArrange) {
        if (xPanel != null) {
            if (xPanel == fFirstPanel) {
                // Read before removeFirstPanel, which sets the main slot to null.
                int nWidth = fFirstPanel.getWidth();
                int nHeight = fFirstPanel.getHeight();

                removeFirstPanel();
                if ((fSecondPanel != null) && (bReArrange)) {
                    // With bReArrange, the small panel takes the main panel's old size, so the
                    // view never shows only a small overlay with no main panel.
                    move2FirstPanel(fSecondPanel, nWidth, nHeight);
                    // move2FirstPanel leaves the small slot set, so without this the same panel
                    // would sit in both slots.
                    fSecondPanel = null;
                }
            } else {
                if (xPanel == fSecondPanel)
                    removeSecondPanel();
            }
            if (OnPanelCountChanged != null) {
                OnPanelCountChanged.onNotify("-");
            }
        }
    }

    public void clear() {
        removeFirstPanel();
        removeSecondPanel();
    }

    /**
     * Requires fSecondPanel to be non-null; it is called right after the slot is filled.
     */
    private void setSecondPanelInit() {
        fSecondPanel.getLayoutParams().width = fSecondPanelSizeArray[fSecondPanelSizeIndex];
        fSecondPanel.getLayoutParams().height = fSecondPanelSizeArray[fSecondPanelSizeIndex];
        fSecondPanel.setBackgroundColor(0xFFFF0000);
        fSecondPanel.setScreenMax(fSecondPanelSizeArray[fSecondPanelSizeIndex], fSecondPanelSizeArray[fSecondPanelSizeIndex]);

        fSecondPanel.OnSurfaceSizeChanged = new OnNotifyObject() {
            @Override
            public void onNotify(final Object xObj) {
                if (fSecondPanel != null) {
                    fSecondPanelLeft = fSecondPanel.getLeft();
                    fSecondPanelTop = fSecondPanel.getTop();
                }
            }
        };

        // Posted to the handler so the swap runs after the current touch event has been handled,
        // not while the panel that fired it is being rebuilt.
        fSecondPanel.OnDblClick = new OnNotifyObject() {
            @Override
            public void onNotify(final Object xObj) {
                if (xObj == fSecondPanel) {
                    S_Define.gPanelHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            swapPanel();
                        }
                    });
                }
            }
        };

        fSecondPanel.OnDragging = new OnNotifyObject() {
            @Override
            public void onNotify(final Object xObj) {
                Point oDelta = (Point) xObj;
                // Position is measured from the right-anchored spot: with a parent 1080 wide,
                // right margin 0, panel width 240 and delta.x 100, x = 1080 - 0 - 240 - 100 = 740,
                // so a positive delta moves the panel left; y works the same way from the top
                // margin or from the cached top.
                fSecondPanel.setX((fParent.getWidth() - getSecondPanelMarginRight())- fSecondPanel.getWidth() - oDelta.x);

                if (S_Define.gIsSmallScreenPos.equals("TOP.RIGHT"))
                    fSecondPanel.setY(getSecondPanelMarginTop() - oDelta.y);
                else
                    fSecondPanel.setY(fSecondPanelTop - oDelta.y);

                // 화면 밖으로 끌어내면 패널 종료
                if ( ((S_Define.isLandscape(S_Define.gTopActivity))
                                && ((fSecondPanel.getX() + fSecondPanel.getWidth()) > (fParent.getWidth() + S_Define.ICON_BAR_WIDTH))) ||
                        ((!S_Define.isLandscape(S_Define.gTopActivity))
                                && ((fSecondPanel.getY() + fSecondPanel.getHeight()) > (fParent.getHeight() + S_Define.ICON_BAR_WIDTH))) )
                {
                    // Reached in landscape when the right edge passes the parent width plus one
                    // icon bar, or in portrait when the bottom edge passes the parent height plus
                    // one icon bar; the panel then stops itself and reports it.
                    S_Define.doVIBRATOR(200);
                    fSecondPanel.doStopPanelAndNotify();
                }
            }
        };

    }

    public void setThreadStatus(String xStatus) {
        if ((fFirstPanel != null) && (fFirstPanel.getThreadStatus() != xStatus)) {
            fFirstPanel.setThreadStatus(xStatus);
        }
        if ((fSecondPanel != null) && (fSecondPanel.getThreadStatus() != xStatus)) {
            fSecondPanel.setThreadStatus(xStatus);
        }
    }

    /**
     * Call after a layout pass so a drag of a bottom-anchored small panel starts from its current
     * top.
     */
    public void screenLayoutChanged() {
        if (fSecondPanel != null) {
            fSecondPanelLeft = fSecondPanel.getLeft();
            fSecondPanelTop = fSecondPanel.getTop();
        }
    }

    /**
     * Marks the panel as started; only when every domain connection is up does it attach the
     * shared connection and send message 1500 to the server. That message holds the current room
     * id, the S_Constant.x01 separator and this user's nickname.
     */
    private void start_Broadcast(final S_BasePanel xBasePanel) {
        if (xBasePanel.getMeetiingMode() == S_Define.MeetingMode.USBCAM)
            xBasePanel.setThreadStatus("STARTTHREAD");
        else
            xBasePanel.setThreadStatus("STARTTHREAD");

        if (DomainList.domainList().domainConn().isAllConnected()) {
            if (xBasePanel != null) {
                xBasePanel.assignCOMM(DomainList.domainList().domainConn());
                DomainList.domainList().domainConn().sendMsgServer("1500", S_Define.gCurRoomId + S_Constant.x01 + "SS_NICKNAMELIST_IN=" + DomainList.domainList().nickName());
            }
        }
    }

    /**
     * Unlike a broadcast, a viewer attaches the shared connection without checking whether it is
     * connected.
     */
    private void start_Viewer(final S_BasePanel xBasePanel) {
        xBasePanel.setThreadStatus("STARTTHREAD");
        xBasePanel.assignCOMM(DomainList.domainList().domainConn());
    }

    /**
     * Does nothing without a main panel. Once the resized surface reports its size, a one-shot
     * handler resets the small panel's margins, which depend on the main panel's caption bar
     * height, and posts the screen-size event to the panel handler.
     */
    public void changeScreenSize(final int xScreenWidth, final int xScreenHeight) {
        if (fFirstPanel != null) {
            fFirstPanel.setSize(xScreenWidth, xScreenHeight);
            fFirstPanel.setScreenMax(xScreenWidth, xScreenHeight);
            fFirstPanel.OnSurfaceSizeChanged = new OnNotifyObject() {
                @Override
                public void onNotify(final Object xObj) {
                    fFirstPanel.OnSurfaceSizeChanged = null;

                    if (fSecondPanel != null) {
                        if (S_Define.gIsSmallScreenPos.equals("TOP.RIGHT"))
                            ((ViewGroup.MarginLayoutParams)fSecondPanel.getLayoutParams()).setMargins(0, getSecondPanelMarginTop(),  getSecondPanelMarginRight(), 0);
                        else
                            ((ViewGroup.MarginLayoutParams)fSecondPanel.getLayoutParams()).setMargins(0, 0, getSecondPanelMarginRight(), getSecondPanelMarginBottom());
                        fSecondPanel.requestLayout();
                    }

                    S_Define.gPanelHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (OnScreenSizeChanged != null)
                                OnScreenSizeChanged.onNotify(xObj);
                        }
                    });
                }
            };
        }
    }

    public void setVisible(boolean bVisible) {
        if (fFirstPanel != null) {
            fFirstPanel.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (fSecondPanel != null)
            fSecondPanel.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True if either panel is visible; false when both are hidden or there are no panels.
     */
    public boolean isVisible() {
        boolean isVisible1 = false;
        boolean isVisible2 = false;

        if (fFirstPanel != null) {
            isVisible1 = (fFirstPanel.getVisibility() == View.VISIBLE);
        }
        if (fSecondPanel != null)
            isVisible2 = (fSecondPanel.getVisibility() == View.VISIBLE);

        return (isVisible1 || isVisible2);
    }

    /**
     * Like the calls below, this passes the request to each panel that exists, main panel first.
     */
    public void resetCameraFlash(boolean xOnOff) {
        if (fFirstPanel != null)
            fFirstPanel.resetCameraFlash(xOnOff);

        if (fSecondPanel != null)
            fSecondPanel.resetCameraFlash(xOnOff);
    }

    public void rotateImage() {
        if (fFirstPanel != null) {
            fFirstPanel.rotateImage();
        }
        if (fSecondPanel != null) {
            fSecondPanel.rotateImage();
        }
    }

    public void resetImage() {
        if (fFirstPanel != null) {
            fFirstPanel.resetWhiteboard();
        }
        if (fSecondPanel != null) {
            fSecondPanel.resetWhiteboard();
        }
    }

    public void videoSound() {
        if (fFirstPanel != null) {
            fFirstPanel.videoSound();
        }

        if (fSecondPanel != null) {
            fSecondPanel.videoSound();
        }
    }

    public void screenOnOff() {
        if (fFirstPanel != null)
            fFirstPanel.screenOnOff();

        if (fSecondPanel != null)
            fSecondPanel.screenOnOff();
    }

    /**
     * Does nothing when neither panel has this nickname.
     */
    public void fullScreenToggle(String xNickName) {
        S_BasePanel oPanel = getPanel(xNickName);

        if (oPanel != null)
            oPanel.fullScreenToggle();
    }

    /**
     * Compares the real nickname and checks the main panel first, so if both panels share a name
     * the main one is returned.
     */
    public S_BasePanel getPanel(String xNickName) {
        if ((fFirstPanel != null) && (fFirstPanel.getNickNameReal().equals(xNickName)))
            return fFirstPanel;

        if ((fSecondPanel != null) && (fSecondPanel.getNickNameReal().equals(xNickName)))
            return fSecondPanel;

        return null;
    }

    /**
     * An empty string means no panel has that nickname.
     */
    public String getDataType(String xNickName) {
        S_BasePanel oPanel = getPanel(xNickName);

        return (oPanel == null ? "" : oPanel.getDataType());
    }

    /**
     * The main panel wins when both need TCP.
     */
    public S_BasePanel getPanelBroadcast() {
        if ((fFirstPanel != null) && (fFirstPanel.isNeedTCP()))
            return fFirstPanel;

        if ((fSecondPanel != null) && (fSecondPanel.isNeedTCP()))
            return fSecondPanel;

        return null;
    }

    public void changeOrientation(int xOrientation) {
        if (fFirstPanel != null)
            fFirstPanel.changeOrientation(xOrientation);

        if (fSecondPanel != null)
            fSecondPanel.changeOrientation(xOrientation);
    }

    /**
     * Parses the image header into oInfo, looks up the sender by its id, keeps the name left of
     * the x01 separator and sends the bytes to that sender's panel. Data from an unknown id or an
     * empty name is dropped.
     */
    public void receiveSSData(ChannelBuffer xChannelBuffer) {
        S_Define.BitMapInfo oInfo = new S_Define.BitMapInfo("");
        byte[] oBArray = S_Define.parseImageData(xChannelBuffer, oInfo);
        String cName = S_Define.gWhoIdNameList.get(oInfo.xWhoID);

        if ((cName != null) && (!cName.isEmpty())) {
            cName = S_MjUtil.leftOf(cName, S_Constant.x01);
            receiveSSData(cName, oBArray, oInfo);
        }
    }

    /**
     * False when no panel has this name; otherwise the panel's own result.
     */
    public boolean receiveSSData(String xName, byte[] xBuffer, S_Define.BitMapInfo xBitmapInfo) {
        boolean bResult = false;
        S_BasePanel oPanel = getPanel(xName);

        if (oPanel != null) {
            bResult = oPanel.receiveSSData(xName, xBuffer, xBitmapInfo);
        }
        return bResult;
    }

    /**
     * Screen data goes to every panel in VIEW mode, so both panels can receive the same buffer.
     */
    public void receiveSCData(String xBuffer) {
        if ((fFirstPanel != null) && (fFirstPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW)) {
            fFirstPanel.receiveSCData(xBuffer);
        }

        if ((fSecondPanel != null) && (fSecondPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW)) {
            fSecondPanel.receiveSCData(xBuffer);
        }
    }

    public void receiveSCMouseData() {
        if ((fFirstPanel != null) && (fFirstPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW)) {
            fFirstPanel.receiveSCMouseData();
        }

        if ((fSecondPanel != null) && (fSecondPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW)) {
            fSecondPanel.receiveSCMouseData();
        }
    }

    /**
     * The main panel shows its download rate when in VIEW mode and its upload rate otherwise; the
     * small panel's text is set to an empty string.
     */
    public void displayOverlayText() {
        String cMessage;

        if (fFirstPanel != null) {
            if (fFirstPanel.getMeetiingMode() == S_Define.MeetingMode.VIEW)
                cMessage = S_Define.getDownloadBPSString(fFirstPanel.getNickNameReal(), fFirstPanel.getMeetiingMode());
            else
                cMessage = S_Define.getUploadBPSString(fFirstPanel.getNickNameReal(), fFirstPanel.getMeetiingMode());

            fFirstPanel.displayText(cMessage);
        }

        if (fSecondPanel != null) {
            fSecondPanel.displayText("");
        }
    }

    public boolean isExistMeetingMode(S_Define.MeetingMode xMeetingMode) {
        return ( ((fFirstPanel != null) && (fFirstPanel.getMeetiingMode() == xMeetingMode)) ||
                ((fSecondPanel != null) && (fSecondPanel.getMeetiingMode() == xMeetingMode)) );
    }

    public void startCameraDevice() {
        if (fFirstPanel != null)
            fFirstPanel.startCameraDevice();

        if (fSecondPanel != null)
            fSecondPanel.startCameraDevice();
    }

    public void saveCurrent() {
        if (fFirstPanel != null)
            fFirstPanel.saveCurrent();

        if (fSecondPanel != null)
            fSecondPanel.saveCurrent();
    }

    public void saveBackgroundImage() {
        if (fFirstPanel != null)
            fFirstPanel.saveBackgroundImage();

        if (fSecondPanel != null)
            fSecondPanel.saveBackgroundImage();
    }

    /**
     * Because of the short-circuit or, the small panel is only tried when the main panel was not
     * sending.
     */
    public boolean stopSending() {
        return stopSendingFirst() || stopSendingSecond();
    }

    /**
     * True only when the main panel needs TCP and is sending; the panel is cleared before the TCP
     * commands are stopped and TCP is turned off.
     */
    public boolean stopSendingFirst() {
        boolean bResult = false;

        if ((fFirstPanel != null) && (fFirstPanel.isNeedTCP()) && (fFirstPanel.isTCPSending())) {
            fFirstPanel.clear();

            // TCP 통신종료
            DomainList.domainList().domainConn().stopTCPCommand("*");
            DomainList.domainList().domainConn().stopTCPCommand("?");
            DomainList.domainList().domainConn().activateTCP(false, -1f);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Same steps as stopSendingFirst, applied to the small panel.
     */
    public boolean stopSendingSecond() {
        boolean bResult = false;

        if ((fSecondPanel != null) && (fSecondPanel.isNeedTCP()) && (fSecondPanel.isTCPSending())) {
            fSecondPanel.clear();

            // TCP 통신종료
            DomainList.domainList().domainConn().stopTCPCommand("*");
            DomainList.domainList().domainConn().stopTCPCommand("?");
            DomainList.domainList().domainConn().activateTCP(false, -1f);
            bResult = true;
        }
        return bResult;
    }

    /**
     * Picks the panel showing a camera, the main panel first; a USB camera panel counts only when
     * the USB camera is in use. It then stops the current upload and switches to image mode
     * showing xImageFile. It returns false when no camera panel exists or nothing was sending.
     */
    public boolean captureScreen(String xImageFile) {
        S_BasePanel oPanel;
        S_Define.MeetingMode xOldMeetingMode;
        boolean bResult = false;

        if (((fFirstPanel != null) && (fFirstPanel.getMeetiingMode() == S_Define.MeetingMode.CAMERA)) ||
                ((fFirstPanel != null) && (DomainList.domainList().useUsbCam()) && (fFirstPanel.getMeetiingMode() == S_Define.MeetingMode.USBCAM)) ) {
            oPanel = fFirstPanel;
        } else if (((fSecondPanel != null) && (fSecondPanel.getMeetiingMode() == S_Define.MeetingMode.CAMERA)) ||
                ((fSecondPanel != null) && (DomainList.domainList().useUsbCam()) && (fSecondPanel.getMeetiingMode() == S_Define.MeetingMode.USBCAM)) ) {
            oPanel = fSecondPanel;
        } else
            return bResult;

        xOldMeetingMode = oPanel.getMeetiingMode();
        if (stopSending()) {
            // A list whose first entry is not an image is dropped entirely, and then xImageFile is
            // moved to the front; removeElement takes out its first copy so the insert does not
            // add it twice.
            if ((S_Define.gSourceFileList.size() > 0) && (!S_Define.isImageFile(S_Define.gSourceFileList.elementAt(0)))) {
                S_Define.gSourceFileList.clear();
            }
            S_Define.gSourceFileList.removeElement(xImageFile);
            S_Define.gSourceFileList.insertElementAt(xImageFile, 0);

            // Remembers the camera mode so the app can return to it after image mode, which
            // message 130 requests.
            S_Define.gMeetingModeToReturn = xOldMeetingMode;
            S_Define.postMessage(S_Define.gPanelHandler, 130, S_Define.MeetingMode.IMAGE);

            bResult = true;
        }

        return bResult;
    }

    public boolean isExistNickName(String xNickName) {
        return ( ((fFirstPanel != null) && (fFirstPanel.getNickNameReal().equals(xNickName))) ||
                ((fSecondPanel != null) && (fSecondPanel.getNickNameReal().equals(xNickName))) );
    }

    public boolean isExistNeedTCP() {
        return ( ((fFirstPanel != null) && (fFirstPanel.isNeedTCP())) ||
                ((fSecondPanel != null) && (fSecondPanel.isNeedTCP())) );
    }

    public boolean isTCPSending() {
        return ( ((fFirstPanel != null) && (fFirstPanel.isTCPSending())) ||
                ((fSecondPanel != null) && (fSecondPanel.isTCPSending())) );
    }

    /**
     * True only when both slots are empty.
     */
    public boolean isEmpty() {
        return ((fFirstPanel == null) && (fSecondPanel == null));
    }

    /**
     * Does nothing without a small panel. Each call moves to the next size and wraps, so a panel
     * at four icon bars drops back to two; for example, an icon bar of 60 gives 120, 180, 240,
     * then 120 again.
     */
    public void changeRightPanelSize() {
        int nWidth, nHeight;

        if (fSecondPanel != null) {
            fSecondPanelSizeIndex++;
            if (fSecondPanelSizeIndex > 2)
                fSecondPanelSizeIndex = 0;

            nWidth = fSecondPanelSizeArray[fSecondPanelSizeIndex];
            nHeight = nWidth;
            fSecondPanel.setSize(nWidth, nHeight);
            fSecondPanel.setScreenMax(nWidth, nHeight);
        }
    }

    public S_BasePanel getFirstPanel() {
        return fFirstPanel;
    }

    public S_BasePanel getSecondPanel() {
        return fSecondPanel;
    }

    public String getFirstPanelNickNameReal() {
        return (fFirstPanel != null ? fFirstPanel.getNickNameReal() : "");
    }

    public String getSecondPanelNickNameReal() {
        return (fSecondPanel != null ? fSecondPanel.getNickNameReal() : "");
    }

    public S_Define.MeetingMode getFirstPanelMeetingMode() {
        return (fFirstPanel == null ? S_Define.MeetingMode.NONE : fFirstPanel.getMeetiingMode());
    }

    /**
     * -1 when there is no main panel; otherwise the main panel's caption bar height, so a
     * top-anchored small panel sits just below the caption.
     */
    public int getSecondPanelMarginTop() {
        return (fFirstPanel != null ? fFirstPanel.getCaptionBarHeight() : -1);
    }

    /**
     * With a main panel, a bottom-anchored small panel keeps 2 pixels above the bottom edge; the
     * right margin below is 0.
     */
    public int getSecondPanelMarginBottom() {
        return (fFirstPanel != null ? 2 : -1);
    }

    public int getSecondPanelMarginRight() {
        return (fFirstPanel != null ? 0 : -1);
    }
}
