package briberix.ebs.dbPool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import briberix.ebs.mjutil.S_Constant;

/**
 * Fixed-size pool: open() fills it with maxconn connections, and callers borrow with
 * getConnection() and hand each back through releaseConnection().
 */
public class S_DbPool {
	private S_DbPool connPool = null; //it will be itself.

	private String driver = null;
	private String url = null;
	private String databaseName = null;
	private String user = null;
	private String password = null;
	private int maxconn = 0;

	private Vector buffer = new Vector();

	public S_DbPool(	String xDriver, 
						String xUrl, 
						String xDbName, 
						String xUser, 
						String xPass, 
						int xMaxConn ) {
		driver = xDriver;
		url = xUrl;
		databaseName = xDbName;
		user = xUser;
		password = xPass;
		maxconn = xMaxConn;
		connPool = this;

	}

	public boolean open() {
		boolean b = false;
		try {
			initConnPool();
			b = true;
		} catch (SQLException e) {
			System.out.println("--- Connection Create Error ----");
			e.printStackTrace();
		} catch (ClassNotFoundException e2) {
			System.out.println("---- Driver Class not found error ----");
			e2.printStackTrace();
		}
		return b;
	}

	/**
	 * ConnectionPool 을 초기화 한다.
	 * 
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	private void initConnPool() throws SQLException, ClassNotFoundException {
		// Closing first empties the buffer, so reopening replaces the old connections instead of
		// adding to them.
		close();
		Vector temp = connPool.getConnPoolBuffer();

		System.out.println("Before Created.." + this.maxconn);
		System.out.println("Connectin String=" + this.url  + S_Constant.gDataBaseNameTag + this.databaseName + " User=" + this.user + " password=****");

		// If one creation fails, those made before it stay pooled and open() returns false. A
		// maxconn of zero or less leaves the pool empty.
		for (int i = 0; i < this.maxconn; i++) {
			Connection conn = createConnection();
			temp.addElement(conn);
		}

		System.out.println("New Connectin Created.." + this.maxconn);

	}

	/**
	 * 새로운 Connection 을 생성한다.
	 * 
	 * @return Connection Object
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public Connection createConnection() throws SQLException, ClassNotFoundException{
		Class.forName(driver);
		Connection conn = DriverManager.getConnection(this.url  + S_Constant.gDataBaseNameTag + this.databaseName, this.user, this.password);
		return conn;
	}

	/**
	 * Buffer 에 있는 모든 Connection 을 close 하고 Buffer 를 비운다.
	 * 
	 */
	public synchronized void close() {
		// Only idle connections are in the buffer; borrowed ones stay open.
		Vector temp = connPool.getConnPoolBuffer();
		Enumeration en = temp.elements();
		while (en.hasMoreElements()) {
			Connection conn = (Connection) en.nextElement();
			if (conn != null) {
				try {
					conn.close();
					System.out.println("DB Connection closed.." + conn);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		temp.removeAllElements();
	}

	/**
	 * 사용가능한 Connection 을 얻어낸다. 사용가능한 Connection 이 없을경우(Buffer의 Vector 의 size가
	 * 0인경우) wait() 를 통하여 대기상태로 빠진다. 이 과정은
	 * releaseConnection(Connection) method 가 호출될때까지
	 * 반복된다.(releaseConnection(Connection) method 에서 notifyAll() 를 호출시켜준다. )
	 * 
	 * @return Connection Object (Connection pool 에서 뽑아온 Connection)
	 * @throws InterruptedException
	 */
	public synchronized Connection getConnection() throws InterruptedException {
		// A loop, not an if: notifyAll wakes every waiter, and only the first to get the lock back
		// may find a connection.
		while(buffer.size() == 0) {
			wait();
		}
		// Takes the most recently released connection.
		Connection conn = (Connection)buffer.remove(buffer.size() - 1);
		return conn;
	}

	/**
	 * 사용하고난 Connection object 를 반환한다.(ConnectionPool 에 다시 적재시킨다.)
	 * releaseConnection 이 호출되었을때는 getConnection 에서 wait 상태로 접어든 스레드가
	 * 있을 수 있으므로 notifyAll 을 호출시켜 대기하고 있는 스레드가 깨어나도록 한다.
	 * 
	 * @param conn
	 */
	public synchronized void releaseConnection(Connection conn) {
		// Nothing checks for duplicates or origin, so a connection released twice is handed out
		// twice.
		buffer.addElement(conn);
		notifyAll();
	}

	/**
	 * Connection Pool 을 반환한다.
	 * 
	 * @return Connection Pool(Vector)
	 */
	private Vector getConnPoolBuffer() {
		return buffer;
	}

	/**
	 * Connection Pool 의 사용가능한(대기) Connection Count 를 반환한다
	 * @return Connection Count
	 */
	public int availConnNo() {
		return buffer.size();
	}
	
	@Override
	public String toString() {
		return this.driver + ";" + 
		this.url + ";" + 
		this.databaseName + ";" + 
		this.user + ";" + 
		this.password + ";" + 
		Integer.toString(this.maxconn) ;
	}	
}
