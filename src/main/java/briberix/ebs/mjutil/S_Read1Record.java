/*
 * Turns the current row of a JDBC ResultSet into one delimited text record. The constructor caches
 * the row metadata and column count. read1Record walks the columns in order and converts each
 * through __Value, which picks a getter by SQL type and reads character large objects through
 * __ReadClob. Every column, empty or not, is followed by S_Constant.x01, optionally preceded by
 * its name and "=". The cursor is never moved here, so the caller positions it on a row before
 * each read1Record call.
 */
package briberix.ebs.mjutil;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

public class S_Read1Record {

    ResultSet gQuery;
    ResultSetMetaData gRsmd;
    /**
     * Cached once; columns are addressed 1 to nColCount, as JDBC indexes them.
     */
    int nColCount;

    public S_Read1Record(ResultSet AQuery) throws Exception {

        gQuery = AQuery;
        gRsmd = gQuery.getMetaData();

        nColCount = gRsmd.getColumnCount();
    }

    /**
     * Collects a character column in 1024-char chunks; a null stream, which JDBC returns for SQL
     * NULL, gives "", and finally closes the reader even when a read fails.
     */
    public String __ReadClob(int AIndex) throws Exception {

        StringBuilder oSB;

        char[] oBuffer;
        int nRead;

        Reader oReader;

        oSB = new StringBuilder();
        oBuffer = new char[1024];

        oReader = null;

        try {
            oReader = gQuery.getCharacterStream(AIndex);
            if (oReader == null) {
                return "";
            }

            while (true) {

                // read may deliver fewer chars than asked, so only the nRead chars actually read
                // are appended.
                nRead = oReader.read(oBuffer, 0, 1024);
                if (nRead == -1) {
                    break;
                }
                oSB.append(oBuffer, 0, nRead);
            }

            return S_MjUtil.trimNull(oSB.toString());
        } finally {
            if (oReader != null) {
                oReader.close();
            }
        }
    }

    public String __Value(int AIndex) throws Exception {

        int nColType;
        String val;

        // CHAR, VARCHAR, NCHAR, NVARCHAR and CLOB values lose trailing spaces, while the LONG
        // types keep them. Integer types go through getInt or getLong, so a SQL NULL there becomes "0". For
        // decimal, date, timestamp and default columns, String.valueOf turns a null into "null".
        nColType = gRsmd.getColumnType(AIndex);

        // BLOB has no getter below, so it keeps this null, which read1Record writes as an empty
        // field.
        val = null;

        switch (nColType) {
            case Types.TINYINT: { // -6
                val = String.valueOf(gQuery.getInt(AIndex));
                break;
            }
            case Types.BIGINT: { // -5
                val = String.valueOf(gQuery.getLong(AIndex));
                break;
            }

            case Types.DECIMAL: { // 3
                val = String.valueOf(gQuery.getBigDecimal(AIndex));
                break;
            }
            case Types.INTEGER: { // 4
                val = String.valueOf(gQuery.getInt(AIndex));
                break;
            }
            case Types.SMALLINT: { // 5
                val = String.valueOf(gQuery.getInt(AIndex));
                break;
            }

            case Types.FLOAT: { // 6
                val = String.valueOf(gQuery.getDouble(AIndex));
                break;
            }
            case Types.DOUBLE: { // 8
                val = String.valueOf(gQuery.getDouble(AIndex));
                break;
            }

            case Types.NUMERIC: { // 2
                val = String.valueOf(gQuery.getBigDecimal(AIndex));
                break;
            }

            case Types.CHAR: { // 1
                val = S_MjUtil.trimRight(gQuery.getString(AIndex));
                break;
            }
            case Types.VARCHAR: { // 12
                val = S_MjUtil.trimRight(gQuery.getString(AIndex));
                break;
            }
            case Types.LONGVARCHAR: { // -1
                val = gQuery.getString(AIndex);
                break;
            }

            case Types.LONGNVARCHAR: { // -16
                val = gQuery.getString(AIndex);
                break;
            }
            case Types.NCHAR: { // -15
                val = S_MjUtil.trimRight(gQuery.getNString(AIndex));
                break;
            }
            case Types.NVARCHAR: { // -9
                val = S_MjUtil.trimRight(gQuery.getNString(AIndex));
                break;
            }

            case Types.CLOB: { // 2005
                val = S_MjUtil.trimRight(__ReadClob(AIndex));
                break;
            }
            case Types.NCLOB: { // 2011
                val = S_MjUtil.trimRight(__ReadClob(AIndex));
                break;
            }

            case Types.ARRAY: { // 2003
                val = String.valueOf(gQuery.getArray(AIndex));
                break;
            }
            case Types.BLOB: // 2004
                break;
            case Types.DATE: { // 91
                val = String.valueOf(gQuery.getDate(AIndex));
                break;
            }

            case Types.TIMESTAMP: { // 93
                val = String.valueOf(gQuery.getTimestamp(AIndex));
                break;
            }

            default: {
                val = String.valueOf(gQuery.getObject(AIndex));
                break;
            }

        }
        return val;
    }

    /**
     * AIsIncludeFieldName adds the column name and "=" before each value, and a non-empty
     * ANewPCode replaces the F_PCODE value; ANewPCode must not be null, since isEmpty is called on
     * it.
     */
    public String read1Record(boolean AIsIncludeFieldName, String ANewPCode) throws Exception {

        StringBuilder oSB;
        int i;
        String val;

        oSB = new StringBuilder();

        for (i = 1; i <= nColCount; i++) {

            if (AIsIncludeFieldName) {
                oSB.append(gRsmd.getColumnName(i)).append("=");
            }

            // The column name test is exact and case-sensitive, and the name prefix above is still
            // written for the replaced column.
            if ((!ANewPCode.isEmpty()) && (gRsmd.getColumnName(i).equals("F_PCODE"))) {
                oSB.append(ANewPCode).append(S_Constant.x01);
            } else {

                val = __Value(i);

                // Null and empty values add nothing, so both become an empty field between
                // separators; for NAME VARCHAR 'AB  ' and QTY INTEGER 5 with names on, the record
                // is NAME=AB, x01, QTY=5, x01.
                if (val != null && !val.isEmpty()) {
                    oSB.append(val);
                }
                oSB.append(S_Constant.x01);
            }

        }

        return oSB.toString();
    }
}
