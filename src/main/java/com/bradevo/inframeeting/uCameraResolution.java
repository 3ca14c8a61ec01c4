/*
 * Lists the preview sizes of the back camera, and of a second camera if one exists, once at
 * construction, and maps a quality level to one of those sizes per camera. Each list holds "W x H"
 * strings sorted by pixel area, smallest first. selectResolution trims a list to widths up to
 * MAX_RESOLUTION and picks by level through select200, select300 or select400, while the USB
 * camera gets fixed sizes. setResolution stores the pick in fResolution by camera id for
 * getResolution, and getFaceResolution finds the smallest back-camera size that covers a requested
 * one.
 */
package com.bradevo.inframeeting;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import briberix.ebs.mjutil.S_MjUtil;

public class uCameraResolution
{
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_USB = 2;

    private final int MAX_RESOLUTION = 640;

    /**
     * Preview sizes of camera 0 and camera 1; null when the camera could not be opened or, for
     * camera 1, when the device has only one camera.
     */
    private String[] fResolutionList0 = null;
    private String[] fResolutionList1 = null;
    /**
     * One chosen size per camera id CAMERA_BACK, CAMERA_FRONT and CAMERA_USB; empty until
     * setResolution runs for that id.
     */
    private String[] fResolution = {"", "", ""};

    public uCameraResolution()
    {
        // initialize
        fResolutionList0 = getResolutionList(0);
        if (Camera.getNumberOfCameras() > 1) {
            fResolutionList1 = getResolutionList(1);
        }
    }

    public String[] getResolutionList(int xCameraID)
    {
        String[] pResult = null;

        Camera camera = null;
        try {
            // Opening fails when the camera is missing or held elsewhere, and the result is then
            // null.
            camera = Camera.open(xCameraID);
        } catch (Exception e) {
        }
        if (camera == null) return null;

        try {
            Camera.Parameters camParams = camera.getParameters();
            List<Camera.Size> oList = camParams.getSupportedPreviewSizes();
            // Sorted ascending by width times height, so 320 x 240 (76800) comes before 640 x 480
            // (307200).
            Collections.sort(oList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size first, Camera.Size second) {
                    return (first.width * first.height) - (second.width * second.height);
                }
            });

            pResult = new String[oList.size()];
            for (int i = 0; i < oList.size(); i++) {
                Camera.Size oSize = oList.get(i);
                pResult[i] = String.valueOf(oSize.width) + " x " + String.valueOf(oSize.height);
            }

        } catch (Exception e) {
            pResult = null;
        } finally {
            if (camera != null) {
                // Released in every case, so the camera can be opened again.
                camera.release();
            }
        }

        return pResult;
    }

    // format must be "200 x 10" ~ "640 x 10"
    private String getResolutionSafety(String[] xResolutionList, int xIndex)
    {
        String cResult = "";

        if (xResolutionList == null) return cResult;
        if (xResolutionList.length <= 0) return cResult;

        // Only sizes with a width of 640 or less are candidates.
        Vector<String> oList = getISeeUSeeResolution(xResolutionList, MAX_RESOLUTION);

        // When even the first size is wider than 640, the smallest size is used for every level.
        if (oList.size() == 0) {
            cResult = xResolutionList[0];
        }
        else
            if (xIndex == 0) {
                // Index 0 is LOW, 1 STANDARD and 2 HIGH; with three candidates or fewer each level
                // takes a fixed slot, otherwise a width-band picker decides.
                if (oList.size() <= 3)
                    cResult = oList.elementAt(0);
                else
                    cResult = select200(oList);
            }
            else if (xIndex == 1) {
                if (oList.size() == 1)
                    cResult = oList.elementAt(0);
                else if (oList.size() == 2)
                    cResult = oList.elementAt(1);
                else if (oList.size() == 3)
                    cResult = oList.elementAt(1);
                else
                    cResult = select300(oList, 2);
            }
            else if (xIndex == 2) {
                if (oList.size() == 1)
                    cResult = oList.elementAt(0);
                else if (oList.size() == 2)
                    cResult = oList.elementAt(1);
                else if (oList.size() == 3)
                    cResult = oList.elementAt(2);
                else
                    cResult = select400(oList, 3);
            }

        return cResult;
    }

    private String select200(Vector<String> xList)
    {
        Vector<String> mApplyList = new Vector<>();
        for (String xRes:xList) {
            // The width is the text left of the x, trimmed.
            String cValue = S_MjUtil.leftOf(xRes, "x").trim();
            int nValue = S_MjUtil.str2int(cValue);
            if (nValue >= 200 && nValue < 300)
                mApplyList.add(xRes);
        }
        // Among widths 200 to 299, one or two matches give the first and three or more give the
        // second; with no match the smallest candidate is used.
        if (mApplyList.size() == 0)
            return xList.elementAt(0);
        else if (mApplyList.size() == 1)
            return mApplyList.elementAt(0);
        else if (mApplyList.size() == 2)
            return mApplyList.elementAt(0);
        else
            return mApplyList.elementAt(1);
    }

    private String select300(Vector<String> xList, int xDefault)
    {
        Vector<String> mApplyList = new Vector<>();
        for (String xRes:xList) {
            String cValue = S_MjUtil.leftOf(xRes, "x").trim();
            int nValue = S_MjUtil.str2int(cValue);
            if (nValue >= 300 && nValue < 400)
                mApplyList.add(xRes);
        }
        // Widths 300 to 399; four or more matches take index size/2-1, e.g. six matches give index
        // 2. With no match, xDefault is used, which is in range because the caller passes 2 only
        // when there are four or more candidates.
        if (mApplyList.size() == 0)
            return xList.elementAt(xDefault);
        else if (mApplyList.size() == 1)
            return mApplyList.elementAt(0);
        else if (mApplyList.size() == 2)
            return mApplyList.elementAt(1);
        else if (mApplyList.size() == 3)
            return mApplyList.elementAt(1);
        else
            return mApplyList.elementAt(mApplyList.size()/2-1);
    }

    private String select400(Vector<String> xList, int xDefault)
    {
        Vector<String> mApplyList = new Vector<>();
        for (String xRes:xList) {
            String cValue = S_MjUtil.leftOf(xRes, "x").trim();
            int nValue = S_MjUtil.str2int(cValue);
            // Math.max(500, 640) is 640, so the band is widths 400 to 640, and every non-empty
            // case returns the last, largest-area match.
            if (nValue >= 400 && nValue <= Math.max(500, MAX_RESOLUTION))
                mApplyList.add(xRes);
        }
        if (mApplyList.size() == 0)
            return xList.elementAt(xDefault);
        else if (mApplyList.size() == 1)
            return mApplyList.elementAt(0);
        else if (mApplyList.size() == 2)
            return mApplyList.elementAt(1);
        else if (mApplyList.size() == 3)
            return mApplyList.elementAt(2);
        else
            return mApplyList.elementAt(mApplyList.size()-1);
    }

    private Vector<String> getISeeUSeeResolution(String[] xResolutionList, int xMax)
    {
        Vector<String> oResult = new Vector<>();

        for (int idx = 0; idx < xResolutionList.length; idx ++) {
            String cValue = S_MjUtil.leftOf(xResolutionList[idx], "x").trim();
            int nValue = S_MjUtil.str2int(cValue);
            // Stops at the first width over xMax; because the list is sorted by area and not by
            // width, later entries are not checked even if they are narrower.
            if (nValue > xMax) break;
            oResult.add(xResolutionList[idx]);
        }

        return oResult;
    }

    //  "LOW", "STANDARD", "HIGH"
    private String selectResolution(int xCameraID, String xResolutionLevel)
    {
        String cResult = "";
        String[] xResolutionList = {};

        // The USB camera is not queried; unknown levels fall back to STANDARD's 320 x 240.
        if (xCameraID == CAMERA_USB) {
            if (xResolutionLevel.equals("LOW")) {
                cResult = "240 x 180";
            } else if (xResolutionLevel.equals("STANDARD")) {
                cResult = "320 x 240";
            } else if (xResolutionLevel.equals("HIGH")) {
                cResult = "480 x 320";
            } else {
                cResult = "320 x 240";
            }
            return cResult;
        }

        // Any id other than CAMERA_BACK reads the second camera's list.
        if (xCameraID == CAMERA_BACK)
            xResolutionList = fResolutionList0;
        else
            xResolutionList = fResolutionList1;

        if (xResolutionList != null && xResolutionList.length > 0) {
            if (xResolutionLevel.equals("LOW")) {
                cResult = getResolutionSafety(xResolutionList, 0);
            } else if (xResolutionLevel.equals("STANDARD")) {
                cResult = getResolutionSafety(xResolutionList, 1);
            } else if (xResolutionLevel.equals("HIGH")) {
                cResult = getResolutionSafety(xResolutionList, 2);
            } else {
                // An unknown level takes the largest-area size, with no width cap.
                cResult = xResolutionList[xResolutionList.length-1];
            }
        }

        // Empty when the camera's list is null or empty.
        return cResult;
    }

    public void setResolution(int xCameraID, String xResolutionLevel)
    {
        // xCameraID indexes the three-slot array, so it must be 0, 1 or 2, or an
        // ArrayIndexOutOfBoundsException is thrown.
        fResolution[xCameraID] = selectResolution(xCameraID, xResolutionLevel);
    }

    public String getResolution(int xCameraID)
    {
        return fResolution[xCameraID];
    }

    public String getFaceResolution(String xResolution)
    {
        String cResult = "";

        if (fResolutionList0 == null) return cResult;

        // An empty request returns the LOW pick for the back camera.
        if (xResolution.isEmpty()) {
            cResult = getResolutionSafety(fResolutionList0, 0);
        }
        else {
            int nWidth = S_MjUtil.str2intDef(S_MjUtil.leftOf(xResolution, "x"), 0);
            int nHeight = S_MjUtil.str2intDef(S_MjUtil.rightOf(xResolution, "x"), 0);

            // A request whose width or height is zero, or does not parse, yields an empty string.
            if (nWidth == 0 || nHeight == 0) return cResult;

            int nSelectWidth = 99999;
            int nSelectHeight = 99999;
            boolean bSelected = false;

            for (String cValue:fResolutionList0) {
                int nDestWidth = S_MjUtil.str2intDef(S_MjUtil.leftOf(cValue, "x").trim(), -1);
                int nDestHeight = S_MjUtil.str2intDef(S_MjUtil.rightOf(cValue, "x").trim(), -1);

                if (nDestWidth >= nWidth && nDestHeight >= nHeight) {
                    // A candidate must cover both dimensions and be smaller in both than the
                    // current pick; with 320 x 240 and 640 x 480 listed, a 300 x 200 request picks
                    // 320 x 240.
                    if (nDestWidth < nSelectWidth && nDestHeight < nSelectHeight) {
                        nSelectWidth = nDestWidth;
                        nSelectHeight = nDestHeight;
                        bSelected = true;
                    }
                }
            }

            // Formatted without spaces, e.g. "320x240", unlike the "W x H" list entries.
            if (bSelected)
                cResult = String.format("%dx%d", nSelectWidth, nSelectHeight);
            else
                cResult = "";
        }

        return cResult;
    }
}
