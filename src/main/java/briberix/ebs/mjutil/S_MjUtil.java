package briberix.ebs.mjutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class S_MjUtil {
    /**
     * Shared by str2date(String) and date2str(Date), so changing the pattern changes both
     * directions.
     */
    public static SimpleDateFormat gDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Convert String to Integer with Trim.
     * @param xStr Source String
     * @return Integer value of String
     */
    public static int str2int(String xStr) {
        // Null and blank input become "", which makes parseInt throw NumberFormatException.
        return Integer.parseInt(trim(xStr));
    }

    /**
     * Convert String to Integer with Default value.
     * @param xStr Source String
     * @param xDefValue Default Value
     * @return Integer value of String
     */
    public static int str2intDef(String xStr, int xDefValue) {
        int nReturn = xDefValue;

        try {
            // Null, blank, non-numeric and out-of-range input all fall back to xDefValue.
            // Surrounding whitespace is trimmed first.
            nReturn = Integer.parseInt(trim(xStr));
        } catch (NumberFormatException e) {
        }

        return nReturn;
    }

    /**
     * Convert String to Long with Trim.
     * @param xStr Source String
     * @return Long value of String
     */
    public static long str2long(String xStr) {
        return Long.parseLong(trim(xStr));
    }

    /**
     * Convert String to Long with Default value.
     * @param xStr Source String
     * @param xDefValue Default Value
     * @return Long value of String
     */
    public static long str2longDef(String xStr, long xDefValue) {
        long nReturn = xDefValue;

        try {
            // Same fallback rules as str2intDef, within the long range.
            nReturn = Long.parseLong(trim(xStr));
        } catch (NumberFormatException e) {
        }

        return nReturn;
    }

    /**
     * Convert String to Integer with Default 0 .
     * @param xStr Source String
     * @return Integer value of String (Default 0)
     */
    public static int str2Int0(String xStr) {
        // Only blank input gives 0; non-numeric text still throws NumberFormatException.
        if (trim(xStr).isEmpty())
            return 0;

        return str2int(trim(xStr));
    }

    /**
     * Convert Integer to String.
     * @param xInt Source Integer
     * @return String of Integer
     */
    public static String int2str(int xInt) {
        return String.valueOf(xInt);
    }

    /**
     * Convert Long to String.
     * @param xInt Source Long
     * @return String of Long
     */
    public static String int2str(long xInt) {
        return String.valueOf(xInt);
    }

    /**
     * Convert Char to String.
     * @param chr Source Char
     * @return String of Char
     */
    public static String char2str(char chr) {
        return String.valueOf(chr);
    }

    public static String byte2str(byte xData) {
        // Bytes from 0x80 upward are not ASCII and decode to U+FFFD.
        return new String(new byte[]{xData}, Charset.forName("US-ASCII"));
    }

    /**
     * It finds a string within another string starting from the head and returns the left part of Source String before the result.
     * If not found, it returns blank(""). If occurs more than two, it's based on first.
     *
     * @param str        Source String
     * @param delimeter String to find in Source String
     * @return The left part of Source String before the result
     */
    public static String leftOf(String str, String delimeter) {
        int ndx = str.indexOf(delimeter);
        return (ndx == -1) ? "" : str.substring(0, ndx);
    }

    /**
     * It finds a string within another string starting from the head and returns the right part of Source String after the result.
     * If not found, it returns blank(""). If occurs more than two, it's based on first.
     *
     * @param str        Source String
     * @param delimeter String to find in Source String
     * @return The right part of Source String after the result.
     */
    public static String rightOf(String str, String delimeter) {
        int ndx = str.indexOf(delimeter);
        return (ndx == -1) ? "" : str.substring(ndx + delimeter.length(), str.length());
    }

    /**
     * It finds a string within another string starting from the tail and returns the left part of Source String before the result.
     * If not found, it returns blank(""). If occurs more than two, it's based on last.
     *
     * @param str        Source String
     * @param delimeter String to find in Source String
     * @return The left part of Source String before the result.
     */
    public static String leftOfR(String str, String delimeter) {
        int ndx = str.lastIndexOf(delimeter);
        return (ndx == -1) ? "" : str.substring(0, ndx);
    }

    /**
     * It finds a string within another string starting from the tail and returns the right part of Source String after the result.
     * If not found, it returns blank(""). If occurs more than two, it's based on last.
     *
     * @param str        Source String
     * @param delimeter String to find in Source String
     * @return The right part of Source String after the result.
     */
    public static String rightOfR(String str, String delimeter) {
        int ndx = str.lastIndexOf(delimeter);
        return (ndx == -1) ? "" : str.substring(ndx + delimeter.length(), str.length());
    }

    /**
     * Returns a substring containing count characters starting from the source String, beginning at the one-based pos.
     *
     * @param str message
     * @param pos   start position
     * @param count number of characters
     * @return a substring containing count characters starting from the source String, beginning at the one-based pos.
     */
    public static String copy(final String str, int pos, int count) {
        String s = "";
        // A start of 0 or below never throws to the caller; it returns "".
        if (pos <= 0) {
            try {
                throw new Exception("copy는 시작위치가 0보다 커야합니다.");
            } catch (Exception ignored) {
            }
        } else {
            if (str.length() == 0) return s;
            // pos and toPos are one-based and inclusive, and a count running past the end is
            // clipped. copy("abcdef", 2, 3) gives "bcd" and copy("abc", 2, 10) gives "bc". A start
            // beyond the end or a negative count gives "".
            int toPos = pos + count - 1;
            if (toPos > str.length()) toPos = str.length();
            if (pos - 1 > toPos)
                return s;
            return str.substring(pos - 1, toPos);
        }
        return s;
    }

    /**
     * Returns a substring containing count characters starting from the source String, beginning at the one-based pos.
     *
     * @param str message
     * @param pos   start position
     *
     * @return a substring containing count characters starting from the source String, beginning at the one-based pos.
     */
    public static String copy(final String str, int pos) {
        return copy(str, pos, str.length());
    }

    /**
     * Compare the Substring with Source String and finds its position.
     *
     * @param c a substring searched the Source String
     * @param Str     Source String
     * @return position of a substring in the Source S. If not found returns 0.
     */
    public static int pos(String c, String Str) {
        // pos("a", "aba") is 1, and 0 means not found.
        return Str.indexOf(c) + 1;
    }

    public static int posEx(String SubStr, String S, int Offset) {
        // Offset is one-based, like the result: posEx("a", "aba", 2) is 3.
        return S.indexOf(SubStr, Offset - 1) + 1;
    }

    /**
     * Return a value indicating whether the Substring required is exist in the Main String or not.
     * Return a value indicating whether a specific value is exist in the Main String or not.
     *
     * @param sub  Substring for search
     * @param main Main String
     */
    public static boolean ebsIn(String sub, String main) {
        // A case-insensitive substring test; an empty sub is always contained.
        return main.toLowerCase().contains(sub.toLowerCase());
    }

    /**
     * Return value which is 1 chars taken from left side.
     *
     * @param str message
     */
    public static String firstChar(String str) {
        return firstChar(str, 1);
    }

    /**
     * Return value which is count chars taken from left side.
     *
     * @param str   message
     * @param cnt   character count
     */
    public static String firstChar(String str, int cnt) {
        return copy(str, 1, cnt);
    }

    /**
     * Return value which is 1 chars taken from right side.
     *
     * @param str message
     */
    public static String lastChar(String str) {
        return lastChar(str, 1);
    }

    /**
     * Return value which is count chars taken from right side.
     *
     * @param str   message
     * @param cnt   character count
     */
    public static String lastChar(String str, int cnt) {
        // If cnt exceeds the length, the start falls to 0 or below and copy returns "" rather than
        // the whole string: lastChar("ab", 3) is "".
        return copy(str, str.length() - cnt + 1, cnt);
    }

    /**
     * Return value which is first 1 chars deleted above source string.
     *
     * @param str message
     */
    public static String deleteFirstChar(String str) {
        return deleteFirstChar(str, 1);
    }

    /**
     * Return value which is first count chars deleted above source string.
     *
     * @param str   message
     * @param cnt   character count
     */
    public static String deleteFirstChar(String str, int cnt) {
        // deleteFirstChar("abcd", 2) is "cd".
        return copy(str, cnt + 1, str.length());
    }

    /**
     * Return value which is last 1 chars deleted above source string.
     *
     * @param str message
     */
    public static String deleteLastChar(String str) {

        return deleteLastChar(str, 1);
    }

    /**
     * Return value which is last count chars deleted above source string.
     *
     * @param str   message
     * @param cnt   character count
     */
    public static String deleteLastChar(String str, int cnt) {

        // A cnt equal to or above the length leaves a count of 0 or less, which yields "".
        return copy(str, 1, str.length() - cnt);
    }

    /**
     * Returns message(defined character) repeated the number of repetitation.
     *
     * @param character one character
     * @param num number of character
     *
     * @return return string
     */
    public static String replicate(String character, int num) {
        String buf = "";

        // A num of 0 or below gives "".
        for (int i = 1; i <= num; i++) {
            buf = buf.concat(character);
        }

        return buf;
    }

    /**
     * Pads the Source String on the left with the defined character up to the width.
     *
     * @param str message
     * @param width length
     * @param fill_chr character
     */
    public static String padLeft(String str, int width, String fill_chr) {
        // The fill string is repeated width - length times, so a fill longer than one character
        // overshoots the width. padLeft("7", 3, "0") is "007", while padLeft("7", 3, "ab") is
        // "abab7". A string already at or beyond width is returned unchanged, never cut.
        return (str.length() < width) ? replicate(fill_chr, width - str.length()).concat(str) : str;
    }

    /**
     * Pads the Source String on the right with the defined character up to the width.
     *
     * @param str message
     * @param width length
     * @param fill_chr character
     */
    public static String padRight(String str, int width, String fill_chr) {
        return (str.length() < width) ? str.concat(replicate(fill_chr, width - str.length())) : str;
    }

    /**
     * It returns the IP address of the device.
     *
     * @return IP Address of the device
     */
    public static String getLocalIP() {
        String ip = "";
        try {
            // Returns "" when the local host cannot be resolved.
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException ignored) {
        }
        return ip;
    }

    /**
     * Find the Source Message for the required Key and Return the Value of the Key.
     *
     * @param xMsg source message { key1=value1, key2=value2, ....}
     * @param xKey key
     * @return Value of Key
     */
    public static String getValueOfKey(String[] xMsg, String xKey) {
        return getValueOfKey(xMsg, xKey, "");
    }

    /**
     * Find the Source Message for the required Key and Return the Value of the Key.
     *
     * @param xMsg source message { key1=value1, key2=value2, ....}
     * @param xKey key
     * @param defValue default value
     * @return Value of Key
     */
    public static String getValueOfKey(String[] xMsg, String xKey, String defValue) {
        String cValue;
        String cKey = xKey.toUpperCase();

        for (int i = 0; i < xMsg.length; i++) {
            // The key is compared, ignoring case, with the text before the first '='. The value is
            // everything after that '=', so "A=b=c" gives "b=c" for key "a". The first matching
            // entry ends the search even if its value is empty, in which case defValue is
            // returned. Entries without '=' match only an empty key.
            if (!leftOf(xMsg[i], "=").equalsIgnoreCase(cKey))
                continue;

            cValue = rightOf(xMsg[i], "=");

            if(!isEmpty(cValue)) defValue = cValue;
            break;
        }

        return defValue;
    }

    /**
     * Find the Source Message for the required Key and Return the Value of the Key.
     *
     * @param xMsg source message { key1=value1, key2=value2, ....}
     * @param xKey key
     * @return Value of Key
     */
    public static String getValueOfKey(Hashtable<String, String> xMsg, String xKey) {
        return getValueOfKey(xMsg, xKey, "");
    }

    /**
     * Find the Source Message for the required Key and Return the Value of the Key.
     * If it is null then return the default value
     * @param xMsg source message { key1=value1, key2=value2, ....}
     * @param xKey key
     * @param defValue Default Value
     * @return Value of Key
     */
    public static String getValueOfKey(Hashtable<String, String> xMsg, String xKey, String defValue) {
        String cValue = xMsg.get(xKey);
        // Here the lookup is exact and case-sensitive, unlike the array version. A missing key and
        // an empty value both give defValue.
        return  (!isEmpty(cValue)) ? cValue : defValue;
    }

    /**
     * This function returns a new text of both the string deleted so many characters specified by the length parameter
     * beginning at start position and the substring inserted in place of the deleted characters.
     *
     * @param AStr      Source String
     * @param AStart    Position to place the ASubText
     * @param ALength   Length of deleted text
     * @param ASubText  Text to place in defined position
     * @return Target String after inserting ASubText
     */
    public static String stuffString(String AStr, int AStart, int ALength, String ASubText) {
        // stuffString("abcdef", 3, 2, "XY") gives "abXYef". An ALength of 0 only inserts, giving
        // "abXYcdef".
        return copy(AStr, 1, AStart - 1) + ASubText + copy(AStr, AStart + ALength, AStr.length());
    }

    /**
     * deleteFile function deletes the file specified by the FileName parameter.
     * If the file is deleted successfully, deleteFile returns true. Otherwise it returns false.
     *
     * @param AFileName The filename to be deleted including path
     * @return Success is true or false
     */
    public static boolean deleteFile(String AFileName) {
        boolean bResult = false;
        File f = new File(AFileName);
        if (f.delete()) bResult = true;
        return bResult;
    }

    /**
     * This function returns the date that is Days days after the date specified by the DateTime parameter.
     *
     * @param ATime Original Date time (Milli Second)
     * @param ADay Day number to increase the original day.
     * @return The result time after increasing the original date time.
     */
    public static long incDay(long ATime, int ADay) {
        long mHour = 60 * 60 * 1000;
        // Adds whole 24-hour days in milliseconds, so a daylight-saving change shifts the
        // wall-clock time. A negative ADay moves backwards.
        return ATime + ADay * mHour * 24;
    }

    /**
     * All the plain text of input string is converted to the encoded Hex string.
     * non-readable strings, such as Hangul, multi-byte language are outputted as the % and Hex
     *
     * @param ASource The plain text
     * @return The encoded Hex string.
     */
    public static String encodeBin2Hex(String ASource) {
        StringBuilder oResult = new StringBuilder();

        for (int i = 0; i < ASource.length(); i++) {
            // Only ASCII digits and letters pass through unchanged.
            if ((ASource.charAt(i) >= '0' && ASource.charAt(i) <= '9') ||
                    (ASource.charAt(i) >= 'A' && ASource.charAt(i) <= 'Z') ||
                    (ASource.charAt(i) >= 'a' && ASource.charAt(i) <= 'z')) {
                oResult.append(ASource.charAt(i));
            } else {
                oResult.append('%');
                // Any other character becomes '%' followed by its UTF-16 code in upper-case hex,
                // padded to at least two digits. ' ' gives "%20" and '€' (U+20AC) gives "%20AC",
                // so the number of hex digits varies with the character.
                oResult.append(String.format("%02X", (int) ASource.charAt(i)));
            }
        }

        return oResult.toString();
    }

    /**
     * Searches backward for the first ocurrence of SubStr in Source String.
     * If rat finds SubStr, it returns the starting position of SubStr, Otherwise it returns 0.
     *
     * @param SubStr    A substring
     * @param AStr      Source String
     * @return Searches backward for the first ocurrence of SubStr in Source String
     */
    public static int rat(String SubStr, String AStr) {
        int nResult = 0;

        if (SubStr.length() <= AStr.length()) {
            int n = SubStr.length();
            // Each start position is tried from the last possible one back to 1, so the result is
            // the one-based start of the last match. rat("ab", "xabab") is 4. An empty SubStr
            // returns AStr.length() + 1.
            for (int i = AStr.length() - n + 1; i > 0; i--)
                if (copy(AStr, i, n).equals(SubStr)) {
                    nResult = i;
                    break;
                }
        }

        return nResult;
    }

    /**
     * Searches AStr for a specific substring (AFrom) and replace it to the ATo string.
     *
     * @param AStr   Source String
     * @param AFrom  Substring to find
     * @param ATo    Substring to place
     * @return string of replaced.
     */
    public static String replaceText(String AStr, String AFrom, String ATo) {
        // pos finds an empty AFrom at position 1, so the length check below is what stops it.
        // Without that check the loop would never advance.
        if (pos(AFrom, AStr) == 0) return AStr;
        int nFromLen = AFrom.length();
        if (nFromLen == 0) return AStr;

        StringBuilder oSB = new StringBuilder();
        int nNextPos = 1;
        do {
            int nPos = posEx(AFrom, AStr, nNextPos);
            if (nPos == 0) {
                oSB.append(copy(AStr, nNextPos, AStr.length()));
                break;
            }
            oSB.append(copy(AStr, nNextPos, nPos - nNextPos)).append(ATo);
            // Matches are replaced left to right without overlap, so replaceText("aaa", "aa", "b")
            // is "ba".
            nNextPos = nPos + nFromLen;
        } while (true);
        AStr = oSB.toString();

        return AStr;
    }

    /**
     * It returns the occurrence count of ASubStr in AStr
     *
     * @param ASubStr The substring
     * @param AStr    Source String
     * @return Occurrence Count
     */
    public static int strOccur(String ASubStr, String AStr) {
        int nCount = 0;
        int nNextPos = 1;
        // An empty substring would match at every position and the loop would never end, so it
        // counts as 0.
        if (ASubStr.isEmpty()) {
            return 0;
        }
        while (true) {
            int nPos = posEx(ASubStr, AStr, nNextPos);

            if (nPos != 0) {
                nCount++;
                // Searching again from nPos + 1 counts overlapping matches, so strOccur("aa",
                // "aaa") is 2. replaceText and getListFromText instead step past the whole match.
                nNextPos = nPos + 1;
            } else {
                break;
            }
        }
        return nCount;
    }

    /**
     * Returns the Source String, or blank("") if it is null.
     *
     * @param AStr Source String
     * @return result string
     */
    public static String trimNull(String AStr) {
        return AStr == null ? "" : AStr;
    }

    /**
     * Removes all leading and trailing white-space characters from the Source String.
     *
     * @param AStr String to trim
     * @return result string
     */
    public static String trim(String AStr) {
        return AStr == null ? "" : AStr.trim();
    }

    /**
     * Removes the white-space characters from the end of Source String.
     *
     * @param AStr String to trim
     * @return result string
     */
    public static String trimRight(String AStr) {
        // trim() strips every character up to ' ', including control characters, while trimRight
        // and trimLeft strip only what the regex \s matches.
        return AStr == null ? "" : AStr.replaceAll("\\s+$", "");
    }

    /**
     * Removes the white-space characters from the start of Source String.
     *
     * @param AStr String to trim
     * @return result string
     */
    public static String trimLeft(String AStr) {
        return AStr == null ? "" : AStr.replaceAll("^\\s+", "");
    }

    /**
     * Load all text in the file and return it split by the delimiter.
     *
     * @param AFileName Target File Name
     * @param ADelimiter Delimiter in the text file
     * @return The strings fetched from the text file.
     */
    public static String[] getListFromFile(String AFileName, String ADelimiter) throws Exception {
        char[] cbuf;
        File f = new File(AFileName);

        FileReader fr = new FileReader(f);
        BufferedReader br = new BufferedReader(fr);
        cbuf = new char[(int) f.length()];
        int nRead = 0, n;
        try {
            while (nRead < cbuf.length && (n = br.read(cbuf, nRead, cbuf.length - nRead)) > 0)
                nRead += n;
        } finally {
            br.close();
        }
        return getListFromText(String.valueOf(cbuf, 0, nRead), ADelimiter);
    }
    /**
     * Load all text in the file and return it split by the delimiter.
     *
     * @param AFileName Target File Name
     * @param ADelimiter Delimiter in the text file
     * @param charset charset
     * @return The strings fetched from the text file.
     */
    public static String[] getListFromFile(String AFileName, String ADelimiter, Charset charset) throws Exception {
        char[] cbuf;
        FileInputStream fis = new FileInputStream(AFileName);
        InputStreamReader isr = new InputStreamReader(fis, charset);

        BufferedReader br = new BufferedReader(isr);
        cbuf = new char[(int) new File(AFileName).length()];
        int nRead = 0, n;

        try {
            while (nRead < cbuf.length && (n = br.read(cbuf, nRead, cbuf.length - nRead)) > 0)
                nRead += n;
        } finally {
            br.close();
        }
        return getListFromText(String.valueOf(cbuf, 0, nRead), ADelimiter);
    }

    /**
     * Split the text by the delimiter and return the string array.
     *
     * @param AStr Source String
     * @param ADelimiter Delimiter of the Source String
     */
    public static String[] getListFromText(String AStr, String ADelimiter) {
        int nDelimeter = strOccur(ADelimiter, AStr);
        int nArrayCount = nDelimeter + 1;
        // There is one element per delimiter plus one, and empty pieces are kept, so "a,,b" with
        // "," gives {"a","","b"}. An empty delimiter, or one that is not found, gives a single
        // element holding the whole text. Empty text gives {""}.
        String[] sReturn = new String[nArrayCount];

        if (nArrayCount == 1) {
            sReturn[0] = AStr;
            return sReturn;
        }


        int nLength = ADelimiter.length();
        int ndx = 0;
        int nNextPos = 1;

        while (true) {
            int nPos = posEx(ADelimiter, AStr, nNextPos);

            if (nPos == 0) {
                if (ndx <= nArrayCount - 1)
                    sReturn[ndx] = copy(AStr, nNextPos, AStr.length());
                break;
            }

            sReturn[ndx] = copy(AStr, nNextPos, nPos - nNextPos);
            ++ndx;
            nNextPos = nPos + nLength;
        }
        return sReturn;
    }

    /**
     * Appends to AList without clearing it, using the same splitting as the array version.
     */
    public static void getListFromText(Vector<String> AList, String AStr, String ADelimiter) {
        int nDelimeter = strOccur(ADelimiter, AStr);
        int nArrayCount = nDelimeter + 1;

        if (nArrayCount == 1) {
            AList.add(AStr);
            return;
        }


        int nLength = ADelimiter.length();
        int ndx = 0;
        int nNextPos = 1;

        while (true) {
            int nPos = posEx(ADelimiter, AStr, nNextPos);

            if (nPos == 0) {
                if (ndx <= nArrayCount - 1)
                    AList.add(copy(AStr, nNextPos, AStr.length()));
                break;
            }

            AList.add(copy(AStr, nNextPos, nPos - nNextPos));
            ++ndx;
            nNextPos = nPos + nLength;
        }
    }

    /**
     * Each piece becomes a key with an empty value, so duplicates collapse and Hashtable keeps no
     * order.
     */
    public static void getListFromText(Hashtable<String, String> AList, String AStr, String ADelimiter) {
        int nDelimeter = strOccur(ADelimiter, AStr);
        int nArrayCount = nDelimeter + 1;

        if (nArrayCount == 1) {
            AList.put(AStr, "");
            return;
        }


        int nLength = ADelimiter.length();
        int ndx = 0;
        int nNextPos = 1;

        while (true) {
            int nPos = posEx(ADelimiter, AStr, nNextPos);

            if (nPos == 0) {
                if (ndx <= nArrayCount - 1)
                    AList.put(copy(AStr, nNextPos, AStr.length()), "");
                break;
            }

            AList.put(copy(AStr, nNextPos, nPos - nNextPos), "");
            ++ndx;
            nNextPos = nPos + nLength;
        }
    }

    /**
     * Make the String delimited by ADelimiter with a List
     *
     * @param AList List included from string
     * @param ADelimiter Delimiter to use in String
     */
    public static String listToText(String[] AList, String ADelimiter) {
        StringBuilder sb = new StringBuilder("");

        for (String str : AList) {
            // Each item is followed by the delimiter, and the final one is then cut off by its
            // length, so an empty list yields "". A null item appears as "null".
            sb.append(str).append(ADelimiter);
        }
        return deleteLastChar(sb.toString(), ADelimiter.length());
    }

    /**
     * Make the String delimited by ADelimiter with a List
     *
     * @param AList List included from string
     * @param ADelimiter Delimiter to use in String
     */
    public static String listToText(Vector<String> AList, String ADelimiter) {
        StringBuilder sb = new StringBuilder("");

        for (String str : AList) {
            sb.append(str).append(ADelimiter);
        }
        return deleteLastChar(sb.toString(), ADelimiter.length());
    }

    /**
     * Save the list to a file, each item followed by the delimiter.
     *
     * @param AList List included from string
     * @param AFileName Text file name
     * @param ADelimeter Delimiter of set of sentences
     */
    public static void saveListToFile(String[] AList, String AFileName, String ADelimeter) throws Exception {
        File fi = new File(AFileName);
        FileWriter fw = new FileWriter(fi);
        BufferedWriter BW = new BufferedWriter(fw);

        try {
            // The delimiter follows every item, including the last, so {"a","b"} with "\n" writes
            // "a\nb\n". Reading that back with getListFromText gives {"a","b",""}. FileWriter uses
            // the platform default charset; the overloads that take a Charset set it explicitly.
            // An existing file is overwritten.
            for (String cRec : AList) {
                BW.write(cRec);
                BW.write(ADelimeter);
            }
        } finally {
            BW.close();
        }
    }
    public static void saveListToFile(String[] AList, String AFileName, String ADelimeter, Charset charset) throws Exception {
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(AFileName), charset);
        BufferedWriter BW = new BufferedWriter(osw);

        try {
            for (String cRec : AList) {
                BW.write(cRec);
                BW.write(ADelimeter);
            }
        } finally {
            BW.close();
        }
    }

    /**
     * Save the list to a file, each item followed by the delimiter.
     *
     * @param AList List included from string
     * @param AFileName Text file name
     * @param ADelimeter Delimiter of set of sentences
     */
    public static void saveListToFile(Vector<String> AList, String AFileName, String ADelimeter) throws Exception {
        File fi = new File(AFileName);
        FileWriter fw = new FileWriter(fi);
        BufferedWriter BW = new BufferedWriter(fw);

        try {
            for (String cRec : AList) {
                BW.write(cRec);
                BW.write(ADelimeter);
            }
        } finally {
            BW.close();
        }
    }
    public static void saveListToFile(Vector<String> AList, String AFileName, String ADelimeter, Charset charset) throws Exception {
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(AFileName), charset);
        BufferedWriter BW = new BufferedWriter(osw);

        try {
            for (String cRec : AList) {
                BW.write(cRec);
                BW.write(ADelimeter);
            }
        } finally {
            BW.close();
        }
    }

    /**
     * Save to text file
     *
     * @param AFileName Text file name
     * @param AData Text data
     */

    public static void saveStringToFile(String AFileName, String AData) throws Exception {
        File fi = new File(AFileName);
        FileWriter fw = new FileWriter(fi);
        BufferedWriter BW = new BufferedWriter(fw);
        try {
            BW.write(AData);
        } finally {
            BW.close();
        }
    }
    /**
     * Save to text file
     *
     * @param AFileName Text file name
     * @param AData Text data
     */

    public static void saveStringToFile(String AFileName, String AData, Charset charset) throws Exception {
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(AFileName), charset);
        BufferedWriter BW = new BufferedWriter(osw);

        try {
            BW.write(AData);
        } finally {
            BW.close();
        }
    }

    /**
     * Save data to file
     *
     * @param AFileName File name
     * @param AData     Data
     */

    public static void saveToFile(String AFileName, byte[] AData) throws Exception {
        File file = new File(AFileName);
        // Overwrites any existing file; errors go to the caller.
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(AData);
        fos.flush();
        fos.close();
    }

    /**
     * Removes all duplicated codes in the text
     *
     * @param ACodeList Code list
     * @param ADelimiter Delimiter of code list
     * @return Text of ACodeList without duplication
     */
    public static String deleteDuplicateText(String ACodeList, String ADelimiter) {
        String[] sList = getListFromText(ACodeList, ADelimiter);
        Vector<String> sTemp = new Vector<>();

        for (int i = 0; i < sList.length; i++) {
            // The first occurrence wins, so the original order is kept. Comparison is exact,
            // including case.
            if (sTemp.indexOf(sList[i]) < 0)
                sTemp.add(sList[i]);
        }

        StringBuilder sResult = new StringBuilder();
        for (int i = 0; i < sTemp.size(); i++) {
            sResult.append(sTemp.elementAt(i)).append(ADelimiter);
        }

        // Only the final character is removed, so the trailing delimiter disappears completely
        // only when ADelimiter is one character long.
        return deleteLastChar(sResult.toString());
    }

    /**
     * Deletes the code in the text
     *
     * @param ACodeList Code list
     * @param ACode Code to delete
     * @param ADelimiter Delimiter of code list
     * @param AIsSoft If true, codes starting with ACode are deleted; otherwise codes equal to ACode after trimming
     * @return Text of ACodeList without deleted Code
     */

    public static String deleteText(String ACodeList, String ACode, String ADelimiter, boolean AIsSoft) {
        StringBuilder oSB = new StringBuilder();
        Vector<String> oList = new Vector<>();
        getListFromText(oList, ACodeList, ADelimiter);

        for (String xCode : oList) {
            if (AIsSoft) {
                // Soft mode removes codes that start with ACode, case-sensitive and untrimmed. An
                // empty ACode therefore matches and removes every code.
                if (!copy(xCode, 1, ACode.length()).equals(ACode))
                    oSB.append(xCode).append(ADelimiter);
            } else {
                if (!trim(xCode).equals(trim(ACode)))
                    oSB.append(xCode).append(ADelimiter);
            }
        }

        String cResult = oSB.toString();
        // As in deleteDuplicateText, only one trailing character is removed.
        return deleteLastChar(cResult);
    }

    /**
     * Add the ACode in the text which is delimited by ADelimiter
     *
     * @param ACodeList Code list
     * @param ACode Code to add
     * @param ADelimiter Delimiter of code list
     * @return Text of ACodeList without duplication
     */
    public static String addText(String ACodeList, String ACode, String ADelimiter) {
        String cResult;

        // Only the last character is compared with ADelimiter, so a list that already ends in a
        // one-character delimiter does not get a second one. Because the result goes through
        // deleteDuplicateText, adding a code that is already present leaves the list unchanged.
        if (lastChar(ACodeList).equals(ADelimiter))
            cResult = ACodeList + ACode;
        else
            cResult = ACodeList + ADelimiter + ACode;

        return deleteDuplicateText(cResult, ADelimiter);
    }

    /**
     * Determines whether the code in the text
     *
     * @param ACodeList Code list
     * @param ACode Code to check Exist
     * @param ADelimiter Delimiter of code list
     * @param AIsSoft If true, a code starting with ACode matches; otherwise a code equal to ACode after trimming
     *
     * @return true if the Code exists, false otherwise
     */
    public static boolean existText(String ACodeList, String ACode, String ADelimiter, boolean AIsSoft) {
        Vector<String> oList = new Vector<>();
        getListFromText(oList, ACodeList, ADelimiter);

        for (String xCode : oList) {
            if (AIsSoft) {
                if (copy(xCode, 1, ACode.length()).equals(ACode))
                    return true;
            } else {
                if (trim(xCode).equals(trim(ACode)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the code in the text
     *
     * @param ACodeList Code list
     * @param ACode Code to check Exist
     * @param ADelimiter Delimiter of code list
     *
     * @return true if the Code exists, false otherwise
     */

    public static boolean existIn(String ACodeList, String ACode, String ADelimiter) {
        // The list is wrapped in delimiters so that a code at either end can be matched as
        // ",CODE,". The test is a case-insensitive substring search, so ACode "B" is found in
        // "AB,CD". To match whole codes only, the caller passes ACode already wrapped, e.g. ",B,".
        return ebsIn(ACode, ADelimiter + ACodeList + ADelimiter);
    }

    /**
     * Convert Date (Milisecond) to Delphi Date
     *
     * @param AMiliSeconds Date (Milisecond)
     * @return Delphi Date (Date, Time)
     */
    public static double java2DelphiDate(long AMiliSeconds) {
        long nHour1 = 60L * 60 * 1000;
        long nDay1 = 24 * nHour1;
        // days from 1899/12/30 to 1970/01/01 plus a fixed 9-hour offset
        long nGap = 25550L * nDay1 + 19L * nDay1 + 9L * nHour1;
        // With AMiliSeconds = 0 the result is (25569 days + 9 hours) / 1 day = 25569.375.
        long nDelphi = AMiliSeconds + nGap;
        // Whole days form the integer part and the time of day forms the fraction, so noon adds
        // 0.5.
        double fDate = (double) nDelphi / nDay1;

        return fDate;
    }

    /**
     * Convert Date (Delphi) to Java Date
     *
     * @param ADate Date (Delphi)
     *
     * @return Java Date (Date, Time)
     */
    public static long delphiDate2Java(double ADate) {
        long nHour1 = 60L * 60 * 1000;
        long nDay1 = 24 * nHour1;
        // days from 1899/12/30 to 1970/01/01 plus a fixed 9-hour offset
        long nGap = 25550L * nDay1 + 19L * nDay1 + 9L * nHour1;

        // The cast truncates toward zero, so fractions below a millisecond are dropped.
        // delphiDate2Java(25569.375) gives 0.
        return (long) (nDay1 * ADate) - nGap;
    }

    /**
     * Convert Date (Delphi) to Date String.
     * A time whose minutes end in 9 is rounded up to the next 10 minutes (except 23:59).
     * For 0, "1899/12/30" is returned.
     *
     * @param ADate Date (Delphi)
     *
     * @return Date String
     */
    public static String delphiDate2String(double ADate) {
        String cResult;

        // Only an exact 0 gives the fixed string.
        if (ADate == 0) {
            cResult = "1899/12/30";
        } else {
            cResult = String.format("%1$tY/%1$tm/%1$td %1$tH:%1$tM", delphiDate2Java(ADate));
            // The formatted text is treated as a 10-character date followed by a 5-character
            // "hh:mm" tail. When that tail ends in 9 it is rounded up to the next ten minutes:
            // "10:29" becomes "10:30" and "10:59" becomes "11:00". "23:59" is left alone, so the
            // day never rolls over.
            if (lastChar(cResult).equals("9")) {
                String cDate = copy(cResult, 1, 10);
                String cTime = lastChar(cResult, 5);
                if (!cTime.equals("23:59")) {
                    int hh = str2int(copy(cTime, 1, 2));
                    int m1 = str2int(copy(cTime, 4, 1));

                    // m1 is the tens digit of the minutes. A value of 5 means the time is x:59, so
                    // m1 wraps to 0 and the hour goes up by one.
                    if (m1 == 5) {
                        m1 = 0;
                        ++hh;
                    } else ++m1;
                    String c0;
                    if (hh < 10) c0 = "0";
                    else c0 = "";
                    // The rebuilt string is the 10-character date plus the new hh:m0 time. The
                    // hour is zero-padded by hand.
                    cResult = cDate + " " + c0 + int2str(hh) + ":" + int2str(m1) + "0";
                }
            }
        }

        return cResult;
    }

    /**
     * Convert an ADateStr string to Java-style date
     *
     * @param ADateStr Date String
     * @param AFormatStr Y=Year, M=Month, D=Day, H=Hour, N=Minute, S=Second, C=Millisecond (case-insensitive)
     *
     * @return Java-style date (Milisecond)
     */

    public static long str2JavaDate(String ADateStr, String AFormatStr) {
        // Each field is read from ADateStr at the one-based position where its letter first
        // appears in the upper-cased format. Its width is the number of times that letter appears
        // anywhere in the format. So each letter must form one contiguous run, and Y, M, D, H, N,
        // S and C must not appear in the format for any other purpose. For "YYYYMMDDHHNNSS" the
        // month is copy(ADateStr, 5, 2). A blank field reads as 0, but a non-numeric field throws
        // NumberFormatException from str2int.
        int nPos, nPos1, nyy, nmm, ndd, nhh, nnn, nss, nms;
        String cFormat = AFormatStr.toUpperCase();
        long l;
        // Blank or null input returns 0 without looking at the format.
        if (trim(ADateStr).isEmpty())
            l = 0;
        else {
            Calendar oCal = Calendar.getInstance();
            nPos = pos("Y", cFormat);
            nPos1 = pos("YYYY", cFormat);
            // A missing year, month or day is taken from the current date. A missing hour, minute,
            // second or millisecond is 0.
            if (nPos <= 0) nyy = oCal.get(Calendar.YEAR);
            else {
                // Only a run that contains "YYYY" is taken as a full year. Any shorter run has
                // 2000 added, so "07" under "YY" gives 2007.
                if (nPos1 <= 0) nyy = str2Int0(copy(ADateStr, nPos, strOccur("Y", cFormat))) + 2000;
                else nyy = str2Int0(copy(ADateStr, nPos, strOccur("Y", cFormat)));
            }
            nPos = pos("M", cFormat);
            if (nPos <= 0) nmm = oCal.get(Calendar.MONTH) + 1;
            else nmm = str2Int0(copy(ADateStr, nPos, strOccur("M", cFormat)));

            nPos = pos("D", cFormat);
            if (nPos <= 0) ndd = oCal.get(Calendar.DAY_OF_MONTH);
            else ndd = str2Int0(copy(ADateStr, nPos, strOccur("D", cFormat)));

            nPos = pos("H", cFormat);
            if (nPos <= 0) nhh = 0;
            else nhh = str2Int0(copy(ADateStr, nPos, strOccur("H", cFormat)));

            nPos = pos("N", cFormat);
            if (nPos <= 0) nnn = 0;
            else nnn = str2Int0(copy(ADateStr, nPos, strOccur("N", cFormat)));

            nPos = pos("S", cFormat);
            if (nPos <= 0) nss = 0;
            else nss = str2Int0(copy(ADateStr, nPos, strOccur("S", cFormat)));

            nPos = pos("C", cFormat);
            if (nPos <= 0) nms = 0;
            else nms = str2Int0(copy(ADateStr, nPos, strOccur("C", cFormat)));

            // Clearing first drops every field left over from getInstance(), so nothing from the
            // current time leaks into the result. The six-argument set() leaves MILLISECOND alone,
            // which is why it is set in a separate call.
            oCal.clear();

            // Calendar months are zero-based, hence nmm - 1. The calendar is lenient by default,
            // so out-of-range values such as month 13 roll over instead of failing. The fields are
            // read in the device's default time zone.
            oCal.set(nyy, nmm - 1, ndd, nhh, nnn, nss);
            oCal.set(Calendar.MILLISECOND, nms);
            l = oCal.getTimeInMillis();
        }

        return l;
    }

    /**
     * Extract File Name( Rear Part).
     *
     * @param AFullPath Full Path Name
     *
     * @return Extracted File Name
     */

    public static String extractFileName(String AFullPath) {
        boolean bSlash, bBackSlash;
        bSlash = (pos("/", AFullPath) > 0);
        bBackSlash = (pos("\\", AFullPath) > 0);
        // With no separator at all, the whole input is returned as the name.
        if (bSlash) {    // 설정에 상관없이 Unix식으로 특징 검색
            AFullPath = rightOfR(AFullPath, "/");
        } else {
            if (bBackSlash) {
                AFullPath = rightOfR(AFullPath, "\\");
            }
        }
        return AFullPath;
    }

    /**
     * Extract File ExtName'.'.
     *
     * @param AFullPath Full Path Name
     * @return Extracted File Extension
     */

    public static String extractFileExt(String AFullPath) {
        // A name without a dot gives "". A dot that appears only in the directory part is ignored,
        // because the name is extracted first.
        String cExt = rightOfR(extractFileName(AFullPath), ".");
        return cExt;
    }

    /**
     * Extract File Path( Front Part - contains trailing '/').
     *
     * @param AFullPath Full Path Name
     * @return Extracted File Path
     */
    public static String extractFilePath(String AFullPath) {
        boolean bSlash, bBackSlash;
        bSlash = (pos("/", AFullPath) > 0);
        bBackSlash = (pos("\\", AFullPath) > 0);
        if (bSlash) {    // 설정에 상관없이 Unix식으로 특징 검색
            // With no separator at all, the input comes back unchanged rather than as an empty
            // path.
            AFullPath = leftOfR(AFullPath, "/") + "/";
        } else {
            if (bBackSlash) {
                AFullPath = leftOfR(AFullPath, "\\") + "\\";
            }
        }
        return AFullPath;
    }

    /**
     * Returns the files in the directory matching the filter.
     *
     * @param ADir    Directory Name
     * @param AFilter Filtering Filter(*.ext)
     *
     * @return fileList object
     */
    public static File[] getFileNamesFromDir(String ADir, final String AFilter) {
        final String xFilter = AFilter.toUpperCase();
        File dir = new File(ADir);

        FilenameFilter filenameFilter = new FilenameFilter() {
            // These values are computed once per getFileNamesFromDir call, not once per file.
            String xExt = rightOfR(xFilter, ".");
            boolean bWildExist = pos("*", xFilter) > 0;

            // returns true if we want to accept this file
            @Override
            public boolean accept(File dir, String name) {
                String cFilter = xFilter;

                String s = name.toUpperCase();
                // Name and filter are both upper-cased, so matching ignores case. "*.*" accepts
                // every name, "*" accepts only names without a dot, and a filter without '*'
                // accepts only that exact name.
                if (!xFilter.equals("*.*")) {
                    if (xFilter.equals("*")) {
                        if (pos(".", s) > 0) return false;
                    } else if (!bWildExist) {
                        if (!s.equals(xFilter)) return false;
                    } else {    // *.xx
                        boolean ignoreExtension = false;

                        // An extension of "*" (as in "AB*.*") strips the extension from both
                        // filter and name, and only the base parts are matched. Otherwise the name
                        // must end with "." plus the filter's extension.
                        if (xExt.equals("*")) ignoreExtension = true;
                        if (!ignoreExtension) {
                            if (!s.endsWith("." + xExt)) return false;
                        } else {
                            cFilter = leftOfR(xFilter, ".");
                            if (pos(".", s) > 0)
                                s = leftOfR(s, ".");
                        }

                        boolean bWildFirst = firstChar(cFilter).equals("*");
                        boolean bWildLast = lastChar(cFilter).equals("*");

                        // Splitting on '*' yields the literal pieces. The first piece must be a
                        // prefix unless the filter starts with '*'. The last must be a suffix
                        // unless the filter ends with '*'. Every other piece only has to occur
                        // somewhere, in any order. For example, "AB*CD.TXT" matches "ABXCD.TXT".
                        String[] sWild = getListFromText(cFilter, "*");
                        for (int i = 0; i < sWild.length; i++) {
                            String cWild = sWild[i];

                            if (!bWildFirst && i == 0) { // XXXX*
                                if (!s.startsWith(cWild)) return false;
                            } else if (!bWildLast && i == sWild.length - 1) {
                                if (!s.endsWith(cWild)) return false;
                            }
                            // 중간
                            else {
                                if (pos(cWild, s) <= 0) return false;
                            }
                        }
                    }
                }
                return true;
            }
        };

        // File.listFiles returns null when ADir is not a readable directory, and that null is
        // passed on to the caller.
        File[] fileList = dir.listFiles(filenameFilter);

        return fileList;
    }

    /**
     * Read all text from the text file
     *
     * @param AFileName File Name
     * @return Read Data
     */
    public static byte[] readFromFile(String AFileName) {
        File file = new File(AFileName);

        try {
            FileInputStream fis = new FileInputStream(file);

            int fsize = (int) file.length();
            byte[] buf = new byte[fsize];

            try {
                fis.read(buf);
                fis.close();

                return buf;
            } catch (IOException ignored) {
            }
        } catch (FileNotFoundException ignored) {
        }

        // Returns null when the file is missing or reading fails.
        return null;
    }

    /**
     * Read all text from the text file by Page
     *
     * @param AFilename File Name
     *
     * @return Read Data
     */

    public static String[] readFromFileByPage(String AFilename,  int APage, int ALineCount) {
        // APage is one-based. The array always has ALineCount slots, and slots past the end of the
        // file stay null. Any exception, including a missing file, makes the result null.
        String[] sReturn = new String[ALineCount];
        try{
            File fi = new File(AFilename);
            FileReader fr =  new FileReader(fi);
            BufferedReader oBR = new BufferedReader(fr);
            int nCnt = 0;
            // Page 3 with 20 lines per page skips 40 lines.
            long l = (APage - 1) * ALineCount;
            try {
                // skip the lines of the previous pages
                for (long i = 0; i < l && oBR.readLine() != null; i++) {
                }
                while(true){
                    String cLine = oBR.readLine();
                    if(cLine == null) break;
                    sReturn[nCnt] = cLine;
                    ++nCnt;
                    if(nCnt >= ALineCount) break;
                }
            } finally {
                 oBR.close();
            }
        } catch (Exception ignored) {
            sReturn = null;
        }
        return sReturn;
    }

    /**
     * To check if a file exists.
     *
     * @param AFileName Path and Filename
     *
     * @return Exist(true), not exist(false)
     */

    public static boolean fileExist(String AFileName) {
        // Backslashes are turned into '/' before the check. isFile() makes a directory count as
        // not existing.
        if (pos("\\", AFileName) > 0) AFileName = replaceText(AFileName, "\\", "/");
        boolean bExist = new File(AFileName).isFile();

        return bExist;
    }

    /**
     * To check if a directory exists.
     *
     * @param ADirName Path and Filename
     *
     * @return Exist(true), not exist(false)
     */

    public static boolean directoryExist(String ADirName) {
        if (pos("\\", ADirName) > 0) ADirName = replaceText(ADirName, "\\", "/");
        File oFile = new File(ADirName);

        // Anything that exists and is not a regular file counts as a directory.
        return oFile.exists() && !oFile.isFile();
    }

    /**
     * Make a directory
     *
     * @param ADirName Path and Filename
     *
     * @return Created(true), not created(false)
     */
    public static boolean makeDirectory(String ADirName) {
        if (pos("\\", ADirName) > 0) ADirName = replaceText(ADirName, "\\", "/");
        File oFile = new File(ADirName);

        // mkdir creates only the last level. It returns false if the directory already exists or a
        // parent is missing.
        return oFile.mkdir();
    }

    /**
     * Copies a file to a new file
     *
     * @param AFromFile From File
     * @param AToFile   To File
     *
     * @return Success(true), failure(false)
     */
    public static boolean fileCopy(String AFromFile, String AToFile) throws IOException {
        boolean bOk;

        if (pos("\\", AFromFile) > 0) AFromFile = replaceText(AFromFile, "\\", "/");
        if (pos("\\", AToFile) > 0) AToFile = replaceText(AToFile, "\\", "/");
        FileChannel iC = null;
        FileChannel oC = null;
        try {
            iC = new FileInputStream(AFromFile).getChannel();
            oC = new FileOutputStream(AToFile).getChannel();
            // The target is created or truncated. Any exception while opening or copying gives
            // false, but an IOException from close() in the finally block still reaches the
            // caller.
            oC.transferFrom(iC, 0, iC.size());
            bOk = true;
        } catch (Exception e) {
            return false;
        } finally {
            if (iC != null) iC.close();
            if (oC != null) oC.close();
        }

        return bOk;
    }

    /**
     * Save data(byte[]) to file
     *
     * @param AFileName File name
     * @param AData     Data
     *
     * @return Success(true), failure(false)
     */

    public static boolean saveArrayToFile(String AFileName, byte[] AData) {
        ByteArrayOutputStream oStream = new ByteArrayOutputStream();
        try {
            FileOutputStream fos = new FileOutputStream(new File(AFileName));
            oStream.write(AData);
            // The file is overwritten. An IOException is printed and reported as false.
            oStream.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Wait for the thread
     *
     * @param xThread Thread
     *
     * @param xWaitTime Wait Time
     */

    public static void joinThread(Thread xThread, int xWaitTime){
        boolean retry = true;
        // An interrupt does not end the wait. The join is retried with the full xWaitTime again,
        // and the interrupt is not passed back to the caller. Thread.join(0) waits without limit.
        while(retry){
            long l = xWaitTime;
            try {
                xThread.join(l);
                retry = false;
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Wait for the thread
     *
     * @param xThread Thread
     */

    public static void joinThread(Thread xThread){
        boolean retry = true;
        // Blocks until the thread ends. Any interrupts received meanwhile are consumed.
        while(retry){
            try {
                xThread.join();
                retry = false;
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Sleep for the milli sec
     *
     * @param nMilli Time
     */

    public static void threadSleep(int nMilli){
        try {
            // An interrupt ends the sleep early. The exception is only printed, and the
            // interrupted status is not restored.
            Thread.sleep(nMilli);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static Rect setRectCenter(Rect xRect, int xWidth, int xHeight) { // Center 계산
        Rect oRect = new Rect(xRect);

        // The size is taken from xRect, and the top-left corner is chosen so the rect sits centred
        // in an xWidth by xHeight area. A 100x50 rect at 0,0 in a 300x200 area becomes
        // 100,75,200,125. Integer division drops half pixels.
        oRect.left = (xWidth - xRect.width()) / 2;
        oRect.top = (xHeight - xRect.height()) / 2;

        oRect.right = xRect.width() + oRect.left;
        oRect.bottom = xRect.height() + oRect.top;

        return oRect;
    }

    public static Rect shiftRect(Rect xRect, int xDeltaX, int xDeltaY) {
        Rect oRect = new Rect(xRect);

        oRect.left = oRect.left + xDeltaX;
        oRect.right = oRect.right + xDeltaX;
        oRect.top = oRect.top + xDeltaY;
        oRect.bottom = oRect.bottom + xDeltaY;

        return oRect;
    }

    public static Rect moveRect(Rect xRect, int xPosX, int xPosY) {
        Rect oRect = new Rect(xRect);

        oRect.left = xPosX;
        // The size of xRect is kept; only the top-left corner moves to xPosX, xPosY.
        oRect.right = xRect.width() + xPosX;
        oRect.top = xPosY;
        oRect.bottom = xRect.height() + xPosY;

        return oRect;
    }

    public static Rect multiRect(Rect xRect, float xScaleX, float xScaleY) {
        Rect oRect = new Rect(xRect);

        oRect.left = (int) ((float) xRect.left * xScaleX);
        // Position and size are scaled and truncated separately, so right comes from the scaled
        // width rather than the scaled right edge. Left 10, width 15 and scale 1.5 give left 15
        // and right 37 (15 + 22).
        oRect.right = oRect.left + (int) ((float) xRect.width() * xScaleX);

        oRect.top = (int) ((float) xRect.top * xScaleY);
        oRect.bottom = oRect.top + (int) ((float) xRect.height() * xScaleY);

        return oRect;
    }

    /**
     * Check Empty String
     *
     * @param str string to check empty
     *
     * @return true if null or empty
     */
    public static boolean isEmpty(String str){
        return (str == null || str.isEmpty());
    }

    public static Date str2date(String dateStr){
        Date retVal;
        try {
            // Text that does not fit gDateFormat returns null after printing the stack trace.
            retVal = gDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }

    public static String date2str(Date date){
        return gDateFormat.format(date);
    }

    public static Date str2date(String dateStr, SimpleDateFormat format){
        Date retVal;
        try {
            retVal = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            retVal = null;
        }

        return retVal;
    }

    public static String date2str(Date date, SimpleDateFormat format){
        return format.format(date);
    }

    /**
     * Concatenates the parameters separated by the delimiter.
     * @param delimeter delimiter
     * @param params    parameter
     */
    public static String concat(String delimeter, String... params){
        StringBuilder sb = new StringBuilder("");

        for (String str : params) {
            sb.append(str).append(delimeter);
        }
        // Same joining rule as listToText; no params gives "".
        return deleteLastChar(sb.toString(), delimeter.length());
    }

    /**
     * Show Clip Board Popup
     * @param activity  current activity
     * @param et        activity editbox
     * @param items     context menu items
     */
    public static void popClip(final Activity activity, final EditText et, String[] items){
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ClipboardManager clipboard = (ClipboardManager)
                        activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // The cases follow the order of items. Index 0 copies the text and clears the box,
                // 1 copies it and keeps it, and 2 pastes only when the clip is plain text. items
                // must list the choices in that order.
                switch (which) {
                    case 0: {
                        ClipData clipData = ClipData.newPlainText("", et.getText().toString());
                        clipboard.setPrimaryClip(clipData);
                        et.setText("");
                        break;
                    }
                    case 1: {
                        // Here the clip label is the text itself, while case 0 uses an empty
                        // label.
                        ClipData clipData = ClipData.newPlainText(et.getText().toString(), et.getText().toString());
                        clipboard.setPrimaryClip(clipData);
                        break;
                    }
                    case 2: {
                        ClipboardManager systemService
                                = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard.hasPrimaryClip()) {
                            ClipData data = clipboard.getPrimaryClip();
                            ClipDescription description = clipboard.getPrimaryClipDescription();
                            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                                et.setText(data.getItemAt(0).getText());
                        }
                        break;
                    }
                }
            }
        }).show();
    }

}
