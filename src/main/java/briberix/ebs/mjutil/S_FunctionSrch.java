/*
 * Finds, one at a time, calls of listed function names in a line and returns each call from the
 * name through its balancing ")". SetLine loads the line and resets the scan state. Each Next asks
 * _NearFunction for the earliest entry at or after FNextSearchPos and skips candidates that sit
 * inside a double-quoted string, follow a letter or digit, or lack a balancing ")". An accepted
 * call is kept in FFunc for GetFunc, and the scan fields carry over between calls, so SetLine
 * comes before the first Next.
 */
package briberix.ebs.mjutil;

import java.util.Vector;

public class S_FunctionSrch {

    Vector<String> FFuncList;

    private int FNextSearchPos;
    private String FLine;
    private String FPreText;

    private String FFunc;

    /**
     * FPos stays -1 until Next accepts a call, which lets Next tell a line with no calls from one
     * whose calls are used up.
     */
    private int FPos;
    private int FLen;
    private int FFuncNo;

    public S_FunctionSrch(Vector<String> AFuncList) {

        FFuncList = AFuncList;
        FNextSearchPos = 1;

        FLine = "";
        FPreText = "";

        FFunc = "";

        FPos = -1;
        FLen = 0;
        FFuncNo = -1;
    }

    // Counts double quotes that are not inside a single-quoted section
    private int _NoOfQuot(String ALine) {

        int nQuot;
        int nApst;
        int i;
        char c;

        nQuot = 0;
        nApst = 0;
        for (i = 0; i < ALine.length(); i++) {
            c = ALine.charAt(i);
            if ((c == '"') && (nApst % 2 == 0)) {
                nQuot++;
            } else if ((c == '\'') && (nQuot % 2 == 0)) {
                nApst++;
            }
        }

        return nQuot;
    }

    // Returns the 1-based position of the closing char that balances the first opening char, or 0
    private int _GetParenEndPos(String ALine, String AChar1, String AChar2) {

        int i;
        int nParen;
        String c;

        nParen = 0;
        for (i = 1; i <= ALine.length(); i++) {

            c = S_MjUtil.copy(ALine, i, 1);
            if (c.equals(AChar1)) {
                nParen++;
            } else if (c.equals(AChar2)) {
                nParen--;
                if (nParen == 0) {
                    return i;
                }
            }

        }

        return 0;
    }

    public void SetLine(String Value) {
        FLine = Value;
        FPreText = "";

        FNextSearchPos = 1;

        FFunc = "";
        FFuncNo = -1;

        FPos = -1;
        FLen = 0;

    }

    public boolean Next() {

        String cLine;
        String cLineAfter;
        String cFunc;

        int i;
        int nPos;
        int nLen;
        int nValue;
        boolean bResult;

        i = 0;
        bResult = false;

        // Matching runs on an upper-cased copy while text is cut from FLine at the same positions,
        // so list entries are compared with upper-case text.
        cLine = FLine.toUpperCase();

        while (true) {

            nPos = _NearFunction(cLine, FNextSearchPos);

            if (nPos == 0) {

                if (FPos == -1) {
                    FPreText = FLine;
                } else {
                    FPreText = S_MjUtil.copy(FLine, FPos + FLen, FLine.length());
                }

                return bResult;
            }

            cLineAfter = S_MjUtil.copy(FLine, nPos, FLine.length());

            if (nPos > 1) {
                // charAt is 0-based, so index nPos - 2 is the character just before the 1-based
                // match.
                nValue = (int) FLine.charAt(nPos - 1 - 1);
            } else {
                nValue = 0;
            }

            // An odd count of double quotes before the match puts it inside a string literal; in
            // s="ABS(1)" one quote precedes ABS, so it is skipped.
            if (_NoOfQuot(S_MjUtil.copy(FLine, 1, nPos - 1)) % 2 == 1) {

                nLen = _GetParenEndPos(cLineAfter, "(", ")");

                if (nLen == 0) {
                    // With no closing paren, the search resumes just past the first "(" of the
                    // remaining text, or just past the match start if there is no "(".
                    FNextSearchPos = Math.max(S_MjUtil.posEx("(", cLineAfter, 1), 1) + nPos;
                } else {
                    FNextSearchPos = nPos + nLen;
                }
                FLen = nLen;
                continue;

            }

            // A digit or ASCII letter just before the match makes it the tail of a longer word,
            // such as ABS in FABS(x), so it is skipped.
            if (((nPos > 1) && (((nValue >= 48) && (nValue <= 57)) || ((nValue >= 65) && (nValue <= 90)) || ((nValue >= 97) && (nValue <= 122))))) {

                nLen = _GetParenEndPos(cLineAfter, "(", ")");

                if (nLen == 0) {
                    FNextSearchPos = Math.max(S_MjUtil.posEx("(", cLineAfter, 1), 1) + nPos;
                } else {
                    FNextSearchPos = nPos + nLen;
                }
                FLen = nLen;
                continue;
            }

            nLen = _GetParenEndPos(cLineAfter, "(", ")");

            if (nLen == 0) {
                FNextSearchPos = Math.max(S_MjUtil.posEx("(", cLineAfter, 1), 1) + nPos;
                FLen = nLen;
                continue;
            }

            // For FLine x=ABS(a(1))+2 and entry ABS, nPos is 3 and _GetParenEndPos returns 9, so
            // cFunc is ABS(a(1)), FPreText becomes x= and the next search starts at 12.
            cFunc = S_MjUtil.copy(FLine, nPos, nLen);

            if (cFunc.length() != 0) {
                break;
            }

            FNextSearchPos = nPos + nLen;
            FLen = nLen;
        }

        FPos = nPos;
        FLen = nLen;
        FFunc = cFunc;
        FFuncNo = i;

        // FNextSearchPos still holds this search's start, already moved past any skipped
        // candidates, so the pre-text runs from there up to the call.
        FPreText = S_MjUtil.copy(FLine, FNextSearchPos, FPos - FNextSearchPos);

        FNextSearchPos = FPos + FLen;

        bResult = true;

        return bResult;
    }

    /**
     * Returns the smallest 1-based position at which any list entry occurs from FNextSearchPos on,
     * or 0 when none does or the list is empty; only the position comes back, not which entry
     * matched.
     */
    private int _NearFunction(String ALine, int AStart) {

        int i;
        int nPos;
        int nMinPos;
        int nResult;

        nMinPos = 999999;

        for (i = 1; i <= FFuncList.size(); i++) {

            nPos = S_MjUtil.posEx(FFuncList.elementAt(i - 1), ALine, FNextSearchPos);

            if ((nPos != 0) && (nPos < nMinPos)) {
                nMinPos = nPos;
            }
        }

        if (nMinPos == 999999) {
            nResult = 0;
        } else {
            nResult = nMinPos;
        }
        return nResult;
    }

    public String GetFunc() {
        return FFunc;
    }

}
