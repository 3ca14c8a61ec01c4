/*
 * Static helpers for a fixed set of database tables: listing the table names, splitting delimited
 * message text into a path part and data fields, building SQL IN lists, choosing the key columns
 * per table, and reading or writing large text (CLOB) columns through JDBC. The methods share no
 * state. Each one works only on its arguments and on the S_Constant and S_MjUtil helpers, so they
 * can be called in any order.
 */
package briberix.ebs.mjutil;

import java.io.CharArrayReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class S_EbsUtil {
    /**
     * Appends to the caller's vector without clearing it, so calling it twice on the same vector
     * duplicates every name.
     */
    public static void getEbsTableList(Vector<String> ATableList) {
        ATableList.add("ECODE1");
        ATableList.add("ECODE2");
        ATableList.add("GCODE");
        ATableList.add("HCODE1");
        ATableList.add("HCODE2");
        ATableList.add("JCODE1");
        ATableList.add("JCODE2");
        ATableList.add("JLME");
        ATableList.add("JUNG");
        ATableList.add("LCODE");
        ATableList.add("MCODE");
        ATableList.add("NCODE1");
        ATableList.add("NCODE2");
        ATableList.add("PROJBOR");
        ATableList.add("PROJBOW");
        ATableList.add("PROJECT");
        ATableList.add("PROJECT_HISEDIT");
        ATableList.add("QCODE");
        ATableList.add("SANVAR");
        ATableList.add("VERSION");
        ATableList.add("JIBRATE");
        ATableList.add("REPORT");
        ATableList.add("FILECODE");
    }

    // 절대경로부분과 data부분으로 나누어 준다
    public static String[] parseData(String AData, StringBuilder ADbCode, StringBuilder APCode) {
        // y01 이후의 부분은 잘라낸다
        if (S_MjUtil.pos(S_Constant.y01, AData) > 0) {
            // pos is treated as found only when it is greater than zero; copying from position 1
            // for pos-1 characters keeps only the text before the first y01, so nothing after that
            // marker reaches the split below.
            AData = S_MjUtil.copy(AData, 1, S_MjUtil.pos(S_Constant.y01, AData) - 1);
        }

        // 절대 경로부분과 data부분을 나눈다.. 그리고 \를 기준으로 db코드/프로젝트로 나눈다
        String cFirst = S_MjUtil.leftOf(AData, S_Constant.x01);
        // The text before the first x01 is read as dbcode\project: the part left of the backslash
        // goes to ADbCode and the part right of it goes to APCode. Both are appended rather than
        // replaced, so callers should pass empty builders.
        ADbCode.append(S_MjUtil.leftOf(cFirst, S_Constant.BACKSLASH));
        APCode.append(S_MjUtil.rightOf(cFirst, S_Constant.BACKSLASH));

        // data 부분 separate
        AData = S_MjUtil.rightOf(AData, S_Constant.x01);
        // Only the text after the first x01 is split, on every further x01, so the path part never
        // shows up among the returned fields.
        String[] sMsg = S_MjUtil.getListFromText(AData, S_Constant.x01);

        return sMsg;
    }

    /**
     * Same cutting and splitting as the overload above, but the path part before the first x01 is
     * simply discarded.
     */
    public static String[] parseData(String AData) {
        // y01 이후의 부분은 잘라낸다
        if (S_MjUtil.pos(S_Constant.y01, AData) > 0) {
            AData = S_MjUtil.copy(AData, 1, S_MjUtil.pos(S_Constant.y01, AData) - 1);
        }

        // data 부분 separate
        AData = S_MjUtil.rightOf(AData, S_Constant.x01);
        String[] sMsg = S_MjUtil.getListFromText(AData, S_Constant.x01);

        return sMsg;
    }

    /**
     * Builds a quoted SQL IN list, skipping blank entries; e.g. "A;B; ;O'K" split on ";" gives
     * "('A','B','O''K')", and input with no non-blank entries gives "()".
     */
    public static String get_SQL_INList(String ACodeList, String ADelimeter) {
        String[] sMsg = S_MjUtil.getListFromText(ACodeList, ADelimeter);
        String ret = "";
        for (int i = 0; i < sMsg.length; i++) {
            if (sMsg[i].trim().equals("")) {
                continue; // 공백은 처리안함
            }
            // 작은따옴표는 SQL 문자열 안에서 두 번 써서 escape한다
            ret += "'" + sMsg[i].replace("'", "''") + "',";
        }
        if (!ret.equals("")) {
            // Drops the trailing comma left by the loop; it runs only when at least one entry was
            // added.
            ret = S_MjUtil.copy(ret, 1, ret.length() - 1);
        }
        return "(" + ret + ")";
    }

    public static boolean ebsIsTableOfCODE_SEQType(String ATableName) {
        // The name is trimmed, upper-cased and given a ";" suffix before the search, so "ncode1"
        // matches "NCODE1;" but "NCODE" does not match, because "NCODE;" is not in the list.
        return (S_MjUtil.pos(S_MjUtil.trim(ATableName.toUpperCase()) + ";", "NCODE1;HCODE1;ECODE1;JCODE1;JIBRATE;BOQNAE;") > 0);
    }

    public static String ebsGetPrimaryKey(String ATableName) {
        String cResult = "";
        boolean bNaeFile = ebsIsTableOfCODE_SEQType(ATableName);
        // These comparisons are exact and case-sensitive, unlike the upper-cased check above.
        // Composite keys come back as ";"-joined columns, e.g. "NCODE1" gives "F_CODE;F_SEQ" and
        // "MCODE" gives "F_CODE".
        if (ATableName.equals("PROJECT")) {
            cResult = "F_PCODE";
        } else if (ATableName.equals("SANVAR")) {
            cResult = "F_VAR";
        } else if (ATableName.equals("VERSION")) {
            cResult = "F_ID";
        } else if (bNaeFile) {
            cResult = "F_CODE;F_SEQ";
        } else {
            cResult = "F_CODE";
        }
        return cResult;
    }

    /**
     * 
     * @param ATabName
     *            NCODE,HCODE,MCODE,LCODE,GCODE,ECODE,QCODE,RCODE,FILECODE
     */
    public static String ebsTableOfTabName(String ATabName) {
        // Maps a tab group to the ";"-joined tables it covers, e.g. "ECODE" gives
        // "ECODE1;ECODE2;JUNG;JLME". An unknown name fails the assert only when assertions are
        // enabled; otherwise it returns "".
        String cResult = "";
        if (ATabName.equals("NCODE")) {
            cResult = "NCODE1;NCODE2;JCODE1;JCODE2;PROJECT;PROJBOR;PROJBOW";
        } else if (ATabName.equals("HCODE")) {
            cResult = "HCODE1;HCODE2;SANVAR";
        } else if (ATabName.equals("MCODE")) {
            cResult = "MCODE";
        } else if (ATabName.equals("LCODE")) {
            cResult = "LCODE";
        } else if (ATabName.equals("GCODE")) {
            cResult = "GCODE";
        } else if (ATabName.equals("ECODE")) {
            cResult = "ECODE1;ECODE2;JUNG;JLME";
        } else if (ATabName.equals("QCODE")) {
            cResult = "QCODE";
        } else if (ATabName.equals("RCODE")) {
            cResult = "JIBRATE";
        } else if (ATabName.equals("FILECODE")) {
            cResult = "FILECODE";
        } else {
            assert (false) : "invalid ATabName %s at (EbsTablesOfTabName)";
        }
        return cResult;
    }

    /**
     * Reads the whole character stream in 1024-char chunks. A null reader (SQL NULL) yields "",
     * and the reader is closed in finally even when a read throws.
     */
    public static String ebsReadCLOB(ResultSet AQuery, String AFieldName) throws Exception {
        StringBuilder oSB = new StringBuilder();
        char[] oBuffer = new char[1024];
        Reader oReader = null;

        try {
            oReader = AQuery.getCharacterStream(AFieldName);

            if (oReader == null) {
                return "";
            }

            while (true) {
                int nRead = oReader.read(oBuffer, 0, 1024);
                if (nRead == -1) {
                    break;
                }

                oSB.append(oBuffer, 0, nRead);
            }
        } finally {
            if (oReader != null) {
                oReader.close();
            }
        }

        return S_MjUtil.trimNull(oSB.toString());
    }

    /**
     * 
     * @param AData
     *            저장할 data
     * @return 항상 true
     */
    public static boolean ebsWriteCLOB(ResultSet AQuery, String AFieldName, String AData) throws Exception {

        // Writes through the Clob locator of the current row starting at position 1, so the
        // ResultSet must be on a row whose column already holds a CLOB. Any failure surfaces as an
        // exception, since the method otherwise returns true.
        Writer oWStream = AQuery.getClob(AFieldName).setCharacterStream(1L);
        Reader oRStream = new CharArrayReader(AData.toCharArray());

        char[] buffer = new char[1024];

        int ch;
        while (true) {
            ch = oRStream.read(buffer, 0, buffer.length);

            if (ch == -1) {
                break;
            }

            oWStream.write(buffer, 0, ch);
        }
        oWStream.close();

        return true;
    }

    public static boolean ebsWriteCLOB(Statement ASQL, String ATableName, String AWhere, String AFieldName, String AData) throws Exception {
        // Only the value is bound as a parameter; the table, field and AWhere are formatted into
        // the statement text, so AWhere must be a complete condition.
        String sqltxt = String.format("UPDATE %s set %s=? where %s", ATableName, AFieldName, AWhere);
        PreparedStatement oStmt = ASQL.getConnection().prepareStatement(sqltxt);

        // The database flag decides the binding: MSSQL takes a plain string, and Oracle takes a
        // character stream over the same text.
        if (S_Constant.ADO_MSSQL) {
            oStmt.setString(1, AData);
        } else if (S_Constant.ADO_ORACLE) {
            oStmt.setCharacterStream(1, new StringReader(AData));
        }

        try {
            oStmt.executeUpdate();
        } finally {
            // Closed in finally, so the statement is released even when the update throws.
            oStmt.close();
        }

        return true;
    }
}
