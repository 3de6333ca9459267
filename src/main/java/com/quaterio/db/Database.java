package com.quaterio.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A database reached through a JDBC driver and URL.
 * 
 * <p>
 * The connection is opened on first use and kept until <code>close</code> or
 * <code>disconnect</code>; the next use opens a new one.
 */
public class Database {
	private String driver;
	private String url;
	private String username;
	private String password;
	private String alias;
	private Connection conn = null;

	public Database(String driver, String url, String username, String password) {
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
	}

	/**
	 * Returns the open connection, opening a new one when there is none or it was closed.
	 */
	public Connection getConnection() throws SQLException {
		if(conn == null || conn.isClosed()) {
			try {
				Class.forName(driver);
			} catch(ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driver);
			}
			conn = DriverManager.getConnection(url, username, password);
		}
		return conn;
	}

	/**
	 * Closes the connection, if one is open.
	 */
	public void disconnect() throws SQLException {
		if(conn != null && !conn.isClosed())
			conn.close();
		conn = null;
	}

	public void close() throws SQLException {
		disconnect();
	}

	/**
	 * Runs a query; the result set stays readable until the database is closed.
	 */
	public ResultSet executeQuery(String query) throws SQLException {
		return getConnection().createStatement().executeQuery(query);
	}

	/**
	 * Runs a statement that returns no rows, committing it when auto-commit is off.
	 */
	public boolean execute(String sql) throws SQLException {
		Connection conn = getConnection();
		Statement s = conn.createStatement();
		try {
			boolean result = s.execute(sql);
			if(!conn.getAutoCommit())
				conn.commit();
			return result;
		} finally {
			s.close();
		}
	}

	/**
	 * Returns the names of the user tables, without system tables.
	 */
	public List getTables() throws SQLException {
		List tables = new ArrayList();
		DatabaseMetaData metaData = getConnection().getMetaData();
		ResultSet rs = metaData.getTables(getConnection().getCatalog(), null, "%", new String[] {"TABLE"});
		while(rs.next()) {
			String schema = rs.getString("TABLE_SCHEM");
			if(schema == null || !(schema.toUpperCase().startsWith("INFORMATION_SCHEMA")
					|| schema.toUpperCase().startsWith("PG_") || schema.toUpperCase().equals("SYSTEM_LOBS")))
				tables.add(rs.getString("TABLE_NAME"));
		}
		rs.close();
		return tables;
	}

	/**
	 * Returns the name the database is shown under: the URL unless another is set.
	 */
	public String getAlias() {
		return alias != null ? alias : url;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
