/*
 * Exercises S_DbPool and the row helpers against a live MariaDB, whose location comes from the
 * system properties below with local defaults. Before each test the database-name tag is switched
 * to "/", the separator a MariaDB JDBC URL puts before the database name, and it is restored after
 * the test. The first test drains a two-connection pool, shows that a third borrower blocks until
 * a release, and checks close and a wrong password. The second test writes and reads a temporary
 * table through one pooled connection.
 */
package briberix.ebs.dbPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_EbsUtil;
import briberix.ebs.mjutil.S_EbsUtilMemo;
import briberix.ebs.mjutil.S_Read1Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs against the MariaDB server that .ci/run starts; -Dbriberix.db.url/name/user/password point elsewhere. */
public class S_DbPoolTest {
    static final String URL = System.getProperty("briberix.db.url", "jdbc:mariadb://127.0.0.1:3306");
    static final String DB = System.getProperty("briberix.db.name", "ebstest");
    static final String USER = System.getProperty("briberix.db.user", "ebs");
    static final String PASS = System.getProperty("briberix.db.password", "ebs");
    /**
     * Holds the tag S_Constant had before the test, because gDataBaseNameTag is shared static
     * state that other code reads.
     */
    String cTag;

    @Before
    public void mariaDbTakesTheNameAfterASlash() { cTag = S_Constant.gDataBaseNameTag; S_Constant.gDataBaseNameTag = "/"; }

    @After
    public void restore() { S_Constant.gDataBaseNameTag = cTag; }

    @Test
    public void poolLendsWaitsForAndTakesBackConnections() throws Exception {
        S_DbPool oPool = new S_DbPool("org.mariadb.jdbc.Driver", URL, DB, USER, PASS, 2);
        assertTrue(oPool.open());
        try {
            Connection c1 = oPool.getConnection(), c2 = oPool.getConnection();
            // Both connections are lent out, so no idle ones remain.
            assertEquals(0, oPool.availConnNo());
            // The third getConnection runs on a common-pool thread; an interrupt yields null, so
            // the future still completes.
            CompletableFuture<Connection> oWaiter = CompletableFuture.supplyAsync(() -> {
                try { return oPool.getConnection(); } catch (InterruptedException e) { return null; }
            });
            // Gives the waiter time to reach getConnection; isDone being false then shows only
            // that it has not returned within 100 ms.
            Thread.sleep(100);
            assertFalse("an empty pool makes the borrower wait", oWaiter.isDone());
            oPool.releaseConnection(c1);
            // Releasing c1 wakes the waiter, which gets that same object back, so a released
            // connection is handed on instead of a new one being opened.
            assertSame(c1, oWaiter.get(5, TimeUnit.SECONDS));
            oPool.releaseConnection(c1);
            oPool.releaseConnection(c2);
            assertEquals(2, oPool.availConnNo());
        } finally {
            oPool.close();
        }
        assertEquals(0, oPool.availConnNo());
        // open reports a rejected login by returning false instead of throwing.
        assertFalse(new S_DbPool("org.mariadb.jdbc.Driver", URL, DB, USER, PASS + "-wrong", 1).open());
    }

    @Test
    public void rowHelpersReadAndWriteThroughAPooledConnection() throws Exception {
        S_DbPool oPool = new S_DbPool("org.mariadb.jdbc.Driver", URL, DB, USER, PASS, 1);
        assertTrue(oPool.open());
        Connection oCon = oPool.getConnection();
        // The memo holds two code references, ~aa.L~ and MA("BB.1"); x is the x01 separator that
        // read1Record puts after every field.
        String cMemo = "~aa.L~, MA(\"BB.1\") ; note", x = S_Constant.x01;
        try (Statement oSQL = oCon.createStatement()) {
            // A temporary table exists only for this session, so it never clashes with other runs
            // and vanishes with the connection.
            oSQL.execute("CREATE TEMPORARY TABLE PROJECT (F_PCODE VARCHAR(12), F_NAME VARCHAR(20), F_CNT INT, F_AMT DECIMAL(10,2), F_MEMO TEXT)");
            try (PreparedStatement p = oCon.prepareStatement("INSERT INTO PROJECT (F_PCODE, F_NAME, F_CNT, F_AMT) VALUES (?, ?, ?, ?)")) {
                p.setString(1, "P1");
                p.setString(2, "Road  ");
                p.setNull(3, java.sql.Types.INTEGER);
                p.setBigDecimal(4, new java.math.BigDecimal("12.50"));
                p.executeUpdate();
            }
            // Writes cMemo into F_MEMO of the rows where F_MEMO IS NULL, which here is just the
            // one inserted row.
            assertTrue(S_EbsUtil.ebsWriteCLOB(oSQL, "PROJECT", "F_MEMO IS NULL", "F_MEMO", cMemo));

            try (ResultSet rs = oSQL.executeQuery("SELECT * FROM PROJECT")) {
                assertTrue(rs.next());
                S_Read1Record oRec = new S_Read1Record(rs);
                // trailing blanks of VARCHAR go, a NULL integer reads 0
                assertEquals("F_PCODE=P1" + x + "F_NAME=Road" + x + "F_CNT=0" + x + "F_AMT=12.50" + x + "F_MEMO=" + cMemo + x, oRec.read1Record(true, ""));
                // With false, only values are emitted, and the second argument takes the place of
                // the first column's value, so "P9" appears where "P1" was.
                assertEquals("P9" + x + "Road" + x + "0" + x + "12.50" + x + cMemo + x, oRec.read1Record(false, "P9"));
                // the codes a memo's formulas refer to, each once
                assertEquals("AA" + x + "BB", S_EbsUtilMemo.ebsGetCode_All(S_EbsUtil.ebsReadCLOB(rs, "F_MEMO"), "MACRO"));
            }
        } finally {
            // Released in finally, so the connection goes back to the pool before close even when
            // an assertion fails.
            oPool.releaseConnection(oCon);
            oPool.close();
        }
    }
}
