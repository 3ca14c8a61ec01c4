/*
 * Forwards key presses from a view to the remote connection as text messages, and shows or hides
 * the soft keyboard for that view. The constructor makes the view focusable and routes both its
 * key listener and, for S_NewSurfaceSV, its key-down hook into doAction. doAction builds a message
 * and sends it through the DomainList connection. Only key-down and multi-character input events
 * are sent; key-up events only update lastKeyCode.
 */
package com.bradevo.inframeeting;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import briberix.ebs.mjutil.S_Constant;

public class uKeyboard {
    Activity  fContext;
    View fView;
    int lastKeyCode = 0;

    public uKeyboard(Activity xContext, View xView) {
        fContext = xContext;
        fView = xView;

        fView.setFocusable(true);
        fView.setFocusableInTouchMode(true);

        fView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return doAction(keyCode, event);
            }
        });

        if(fView instanceof S_NewSurfaceSV) {
            ((S_NewSurfaceSV)fView).onKeyDownEventListener = new OnKeyDownEventListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    return doAction(keyCode, event);
                }
            };
        }
    }

    /**
     * Returns false for Home, Back, Menu and Search so the system still handles them, and true for
     * every other key, consuming it even when no connection exists. Committed multi-character text
     * arrives as KEYCODE_UNKNOWN with ACTION_MULTIPLE and is sent as a C entry with the
     * characters. Other keys send an A entry with the Unicode character for the current meta
     * state.
     */
    private boolean doAction(int keyCode, KeyEvent event) {
        boolean oResult = false;

        // 특수 기능 키는 처리하지 않음
        if(keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH) return oResult;
        if(DomainList.domainList().domainConn() == null) return true;

        String cSCMessage = "CKX" + S_Constant.y01 + "KOR" + S_Constant.x01;
        if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) { //  멀티바이트 문자열인 경우
            cSCMessage += "C" + S_Constant.x01 + event.getCharacters();
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                DomainList.domainList().domainConn().sendSCServer(cSCMessage);
                Log.d("KEY", cSCMessage + S_Constant.x01 + "multi");
            }
        } else { // 멀티바이트 문자가 아닌 경우
            int asciiKey = event.getUnicodeChar(event.getMetaState());
            if(asciiKey == 0) {
                // Keys with no character are encoded by translateKeyCode: KEYCODE_DEL becomes 127
                // and KEYCODE_DPAD_LEFT (21) becomes -21.
                asciiKey = translateKeyCode(event.getKeyCode());
                cSCMessage += "A" + S_Constant.x01 + asciiKey;
            }
            else cSCMessage += "A" + S_Constant.x01 + asciiKey;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                DomainList.domainList().domainConn().sendSCServer(cSCMessage);
                Log.d("KEY", cSCMessage + S_Constant.x01 + "down");
            }
        }

        if(event.getAction() == KeyEvent.ACTION_UP) lastKeyCode = keyCode;
        oResult = true;

        return oResult;
    }

    public void show() {
        // Runs 50 ms later on the view's thread, requesting focus before forcing the soft keyboard
        // open.
        fView.postDelayed(new Runnable() {
            public void run() {
                fView.requestFocus();
                InputMethodManager imm = (InputMethodManager)fContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(fView, InputMethodManager.SHOW_FORCED);
            }
        }, 50);
    }

    public void hide() {
        fView.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)fContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fView.getWindowToken(), 0);
            }
        }, 50);
    }

    /**
     * Negating the key code keeps keys without a character apart from the positive Unicode values
     * sent for ordinary keys.
     */
    private int translateKeyCode(int keyCode) {
        int oResult;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DEL:
                oResult = 127;
                break;
            default:
                oResult = 0 - keyCode;
                break;
        }
        return oResult;
    }

}
