package com.quaterio.db;

import com.quaterio.components.DefaultTableRowArray;
import com.quaterio.components.TableRowData;
import com.quaterio.db.dbmanagers.FirebirdDBManager;
import com.quaterio.db.dbmanagers.HSQLDBManager;
import com.quaterio.db.dbmanagers.IAnywhereDBManager;
import com.quaterio.db.dbmanagers.MySqlDBManager;
import com.quaterio.db.dbmanagers.PostgreSQLDBManager;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a layer of abstraction above the database.
 * It makes database operations simpler and provides uniform function calls
 * for those operations on all database systems.
 * 
 * <p>
 * It is generally instantiated by calling <code>getManager</code> and passing in
 * the Database object to be used.
 * 
 * <p>
 * Every DBManager instance uses one Database object.
 * This allows the actual vendor-specific DBManager to make assumptions about
 * the database implementation being used by the Database instance.  For example,
 * if the database is Firebird, the DBManger used will be FirebirdDBManager.  This
 * allows the FirebirdDBManager to perform tasks that are specific to Firebird.
 * The same is true for MySQL, HSQL, PostgreSQL, and iAnywhere.
 * 
 * <p>
 * Use of the abstract class DBManager for operations on the database is strongly
 * recommended.  This allows for simple compatibility with additional database
 * systems in the future.  Simply add a new DBManager implementation for the new
 * database system, and set the System property <code>com.quaterio.db.DBManager.&lt;database_name&gt;</code>
 * to the new implementation.  Where database_name is the lower-case name passed
 * to <code>getManager</code>.
 * 
 */
public class DBManager {
	protected static final String KEY_DBMANAGERS = DBManager.class.getName() + '.';
	
	protected static final int LIMIT_POS_AFTER_SELECT = 10;		// Firebird
	protected static final int LIMIT_POS_END_STATEMENT = 20;	// MySQL
	
	private Database db = null;
	private Connection conn = null;
	/**
	 * Holds statements from createStatement and prepared queries; endTransaction closes them.
	 */
	private List<Statement> statements = new ArrayList<Statement>();
	private boolean inTransaction = false;
	
	/**
	 * Off by default; subclasses turn it on together with a position and formatWindowClause.
	 */
	private boolean windowingSupported = false;
	private int limitStatementPosition = LIMIT_POS_END_STATEMENT;
	
	// Specifies whether we should turn off auto-commit and allow
	// commit() and rollback methods.
	private boolean transactionsSupported = true;
	
	/**
	 * The constructor requires that the Database object passed parameter is not null.
	 * 
	 * It is recommended that a DBManager be used for all database operations.  This allows
	 * easy compatibility with arbitrary database systems.  The methods in this class should
	 * be overridden to ensure that SQL exceptions are avoided.
	 * 
	 * It is generally instantiated by calling <code>getManager</code> and passing in
	 * the Database object to be used.
	 * 
	 * @param db	The database object to use in this DBManager instance.
	 */
	public DBManager(Database db) {
		this.db = db;
	}
	
	/**
	 * Returns the default DBManager object for the given database.
	 * 
	 * @param db	The database object to use in this DBManager instance.
	 * @return DBManager instance suitable for associating with the given database.
	 * @throws InstantiationException
	 */
	public static DBManager getManager(Database db) throws InstantiationException {
		return getManager("default", db);
	}
	
	/**
	 * Returns the DBManager subclass object that is registered for the database
	 * with the given name.
	 * 
	 * @param name
	 * @return DBManager instance suitable for associating with the given database name.
	 * @throws InstantiationException
	 */
	@SuppressWarnings("unchecked")
	public static DBManager getManager(String name, Database db) throws InstantiationException {
		try {
			// The name is lower-cased, so "MySQL" and "mysql" find the same key.
			if(name == null)
				name = "default";
			else name = name.toLowerCase();
			
			// The lookup key is the prefix plus the lower-cased name, e.g.
			// "com.quaterio.db.DBManager.mysql". A name with no property falls back to the base
			// DBManager.
			String className = System.getProperty(KEY_DBMANAGERS + name, DBManager.class.getName());
			
			Class theClass = Class.forName(className);
			
			// The class must have a public constructor taking exactly one Database. Any other
			// failure is wrapped in an InstantiationException that keeps only the message.
			Constructor theConstructor = theClass.getConstructor(new Class[] {Database.class});
			Object o = theConstructor.newInstance(new Object[] {db});
			return (DBManager)o;
		} catch (InstantiationException e) {
			// Rethrown as is so that the generic catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new InstantiationException(e.getMessage());
		}
	}

	/**
	 * Commits the current transaction, if there is one, and ends it.
	 * 
	 * @see DBManager#rollback() rollback
	 */
	public void commit() throws SQLException {
		// The commit happens only when a transaction is active. endTransaction always runs, which
		// closes every tracked statement and with them their result sets.
		if(getConnection() != null && isTransactionActive())
			getConnection().commit();
		endTransaction();
	}
	
	/**
	 * Rolls back the current transaction, if there is one, and ends it.
	 * 
	 * If a SQLException occurs during roll back, the stack trace for that
	 * exception is printed, but, no further action is taken.
	 * 
	 * @see DBManager#commit() commit
	 */
	public void rollback() {
		try {
			if(getConnection() != null && isTransactionActive())
				getConnection().rollback();
			// A failure here is printed and swallowed, so the caller cannot tell that the rollback
			// failed.
			endTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Returns the database.
	 */
	protected final Database getDatabase() {
		return db;
	}
	
	/**
	 * @return Returns <code>true</code> if this manager is currently in a transaction.
	 */
	public final boolean isTransactionActive() {
		return inTransaction;
	}
	
	/**
	 * Starts a new transaction.
	 * 
	 * Standard usage of this method should be as follows:
	 * 
	 * <pre>
	 * 		DBManager manager = DBManager.getManager(db);
	 * 		try {
	 * 			manager.startTransaction();
	 * 
	 * 			//  Perform database operations with one or
	 * 			//  more calls to:
	 * 			//      Statement st = manager.createStatement();
	 *	
	 * 			manager.commit();
	 * 		} catch(SQLException se) {
	 * 			System.out.println("Manager exception:");
	 * 			se.printStackTrace();
	 * 			manager.rollback();
	 * 		}
	 * </pre>
	 * 
	 * @throws SQLException
	 * @see DBManager#endTransaction endTransaction
	 */
	public final void startTransaction() throws SQLException {
		Connection conn = getConnection();
		if(conn == null)
			throw new SQLException("conn == null (failed to get connection to database)");
		// When transactions are not supported, auto-commit is left as it is, but the manager still
		// counts as in a transaction.
		if(transactionsSupported)
			conn.setAutoCommit(false);
		inTransaction = true;
	}
	
	/**
	 * Ends a transaction. This method closes any statements that were
	 * created by createStatement().
	 * 
	 * @see DBManager#startTransaction startTransaction
	 */
	protected final void endTransaction() throws SQLException {
		// The flag is cleared before anything else.
		inTransaction = false;
		Connection conn = getConnection();
		if(transactionsSupported)
			conn.setAutoCommit(true);
		
		// Close any associated statements
		Iterator itr = statements.iterator();
		while(itr.hasNext()) {
			Statement statement = (Statement)itr.next();
			try {
				statement.close();			
			} catch(Exception e) {
				e.printStackTrace();
			}
			// Each statement is removed even if closing it failed, so the list is always empty
			// afterwards.
			itr.remove();
		}
	}

	/**
	 * Returns the connection to the database.  If a connection does not exist, or
	 * the current connection has been closed, a connection is obtained from the
	 * database.
	 *  
	 * @return Connection to this manager's database.
	 * @throws SQLException
	 */
	public final Connection getConnection() throws SQLException {
		// A new connection makes the tracked statements meaningless, so the list is cleared
		// without closing them and the transaction flag is reset.
		if(conn == null || conn.isClosed()) {
			// Clear the previous statements array
			if(statements != null)
				statements.clear();
			
			conn = db.getConnection();
			if(conn != null) {
				// Auto-commit is off on every fresh connection, even before startTransaction is
				// called.
				if(transactionsSupported)
					conn.setAutoCommit(false);
				inTransaction = false;
			}
		}
		return conn;
	}
	
	/**
	 * Creates a statement to be used during a transaction.
	 * 
	 * The new statement is added to a list of statements.
	 * When endTransaction() is called, all statements are closed
	 * in memory.
	 * 
	 * @see #endTransaction()
	 * @see #startTransaction()
	 * 
	 * @return Statement object for use in a transaction.
	 * @throws SQLException
	 */
	public final Statement createStatement() throws SQLException {
		Statement statement = getConnection().createStatement();
		statements.add(statement);
		return statement;
	}

	/**
	 * Disconnects the connection to the database.
	 */
	public void disconnect() throws SQLException {
		db.disconnect();
	}
	
	public ResultSet selectRecord(String table, String idColumnName, int id) throws SQLException {
		StringBuffer select = new StringBuffer();
		
		select
			.append("select * from ")
			.append(table)
			.append(" where ")
			.append(idColumnName)
			.append(" = ")
			.append(id);
		
		return executeQuery(select.toString());
	}
		
	/**
	 * Errors are printed and an empty array is returned, so an empty array means either no rows or
	 * a failure.
	 */
	public final int[] selectRecordIDs(String select, String idColunName) {
		try {
			ResultSet result = executeQuery(select);
			return getRecordIDs(result, idColunName);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}

	/**
	 * Returns an int array containing all ids in the record id column where matching
	 * criteria is true.
	 * 
	 * If not matching records are found, an empty array is returned.
	 * 
	 * @param table
	 * @param idColumnName
	 * @param columns
	 * @param values
	 * @return
	 */
	public final int[] selectRecordIDs(String table, String idColumnName, String[] columns, Object[] values) {
		return selectRecordIDs(table, idColumnName, columns, values, idColumnName);
	}
	
	/**
	 * 
	 * @param table
	 * @param idColumnName
	 * @param columns
	 * @param values
	 * @param orderBy
	 * @return
	 */
	public final int[] selectRecordIDs(String table, String idColumnName, String[] columns, Object[] values, String orderBy) {
		try {
			ResultSet result = executeQuery(table, new String[]{idColumnName}, columns, values, orderBy);
			return getRecordIDs(result, idColumnName);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}
	
	/**
	 * Executes a select query and returns the numeric values of the
	 * given id column from each row.
	 * 
	 * @param select	The query to execute. 
	 * @param idColumnName	The column holding the record ids.
	 * @return
	 */
	public final int[] getRecordIDs(String select, String idColumnName) {
		try {
			ResultSet result = executeQuery(select);
			return getRecordIDs(result, idColumnName);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new int[0];
	}
	
	/**
	 * Returns int array containing record id value from each record
	 * in the result set.
	 *
	 * @param result
	 * @param idColumnName
	 * @return
	 */
	public int[] getRecordIDs(ResultSet result, String idColumnName) {
		// The id column must hold numbers. A null or non-numeric id throws in the conversion loop,
		// outside the try. Values wider than int are truncated by intValue().
		List<Object> idList = new ArrayList<Object>(100);
		try {
			if(result == null)
				return new int[0];
			while(result.next())
				idList.add(result.getObject(idColumnName));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		int[] ids = new int[idList.size()];
		Iterator it = idList.iterator();
		int i = 0;
		while(it.hasNext())
			ids[i++] = ((Number) it.next()).intValue();
			
		return ids;
	}
	
	public final ResultSet executeQuery(String table, String[] fields, String[] columns, Object[] values) throws SQLException {
		return executeQuery(table, fields, columns, values, null);
	}
	
	/**
	 * Executes a windowed query. Uses both a select clause and a
	 * remaining clause so that a COUNT SQL aggregate function can be
	 * placed in the select clause. If windowing support is available
	 * this method should be used to execute windowed queries.
	 * <ul>
	 * <li>firebird = SELECT FIRST window_count SKIP window_start</li> 
	 * <li>mysql = SELECT... LIMIT window_start, window_count</li>
	 * </ul>
	 * 
	 * @param selectClause Select clause for the query.
	 * @param remainingQuery The part of the query excluding the SELECT clause.
	 * @return An array of Object[] such that [0]=ResultSet, [1]=Integer record count of forward-only result set.
	 * @throws SQLException
	 */
	public final Object[] executeQuery(
		String selectClause,
		String remainingQuery) throws SQLException {
		return executeQuery(selectClause, remainingQuery, 0, 0);
	}
	
	/**
	 * Executes a windowed query. Uses both a select clause and a
	 * remaining clause so that a COUNT SQL aggregate function can be
	 * placed in the select clause. If windowing support is available
	 * this method should be used to execute windowed queries.
	 * <ul>
	 * <li>firebird = SELECT FIRST window_count SKIP window_start</li> 
	 * <li>mysql = SELECT... LIMIT window_start, window_count</li>
	 * </ul>
	 * 
	 * @param selectClause
	 * @param remainingQuery
	 * @param startIndex
	 * @param count
	 * @return An array of Object[] such that [0]=ResultSet, [1]=Integer record count of forward-only result set.
	 * @throws SQLException
	 */
	public final Object[] executeQuery(
			String selectClause,
			String remainingQuery,
			int startIndex,
			int count) throws SQLException {
		
		String query = selectClause + remainingQuery;
		
		// Get the count of the entire select statement
		String countQuery = "SELECT count(*) " + remainingQuery;
		
		// COUNT(*) conflicts with GROUP BY causing SQL error
		countQuery = stripOrderByAndGroupBy(countQuery);
 		// The count uses only remainingQuery, so it reports the total number of rows, not the
 		// window. Example: remainingQuery "FROM t WHERE x=1 ORDER BY a" gives "SELECT count(*)
 		// FROM t WHERE x=1 ". resultCount stays -1 if the count query returns no row or its value
 		// cannot be read.
 		ResultSet countResult = executeQuery(countQuery);
		int resultCount = -1;
		try {
			if(countResult.next())
				resultCount = countResult.getInt(1);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		
		// Only startIndex 0 together with count 0 means no window. A call with start 0 and count
		// 10 still takes the windowed branch.
		if(startIndex == 0 && count == 0) {
			// No windowing is necessary. Select all rows.
			return new Object[] { executeQuery(query), new Integer(resultCount) };
		}
		else if(isWindowingSupported()) {
			switch(getLimitStatementPosition()) {
			case LIMIT_POS_AFTER_SELECT:
				// FIRST should be first.
				int si = selectClause.indexOf("SELECT");
				String limitClause = formatWindowClause(startIndex, count) + " ";
				selectClause = selectClause.substring(0, si+6) + limitClause + selectClause.substring(si+6, selectClause.length());
				break;
			case LIMIT_POS_END_STATEMENT:
				// LIMIT should be last.
				remainingQuery = remainingQuery + formatWindowClause(startIndex, count) + " ";
				break;
			// With an unknown position the query runs unwindowed, but the total count is still
			// returned.
			default:
				// If the limit statement position is not defined the number of records
				// returned will not be limited by start index or count.
			}
			
		}
		// When windowing is not supported, all rows come back here and the caller has to skip to
		// the window itself; fillWindowedList does this.
		return new Object[] { executeQuery(selectClause + remainingQuery), new Integer(resultCount) };
	}

	/**
	 * Removes "order by" and "group by" portion from the query.
	 * 
	 * @param query
	 * @return
	 */
	private static String stripOrderByAndGroupBy(String query) {
		String newQuery = query;

		// Matching runs on an upper-cased copy so any letter case is found, but the cut is made on
		// the original string. The phrases must appear with exactly one space, as in "GROUP BY".
		// Example: "... WHERE x=1 GROUP BY a ORDER BY b" becomes "... WHERE x=1 ".
		String upperCaseQuery = query.toUpperCase();
		
		int groupbyIndex = upperCaseQuery.indexOf("GROUP BY");
		if(groupbyIndex >= 0)
			newQuery = query.substring(0, groupbyIndex);
		
		// Only cut further if ORDER BY lies within what is left
		int orderbyIndex = upperCaseQuery.indexOf("ORDER BY");
		if(orderbyIndex >= 0 && orderbyIndex < newQuery.length())
			newQuery = query.substring(0, orderbyIndex);
		
		return newQuery;
	}

	/**
	 * Executes select statement using the given information as
	 * requirements. That is, if field1 must be value1...
	 * 
	 * CAREFUL: The order of fields and values becomes very important
	 * when a field in the fields and values arrays are the same
	 * 
	 * 
	 * @param table
	 * @param fields
	 * @param columns
	 * @param values
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(
		String table,
		String[] fields,
		String[] columns,
		Object[] values,
		String orderBy) throws SQLException {
		return executeQuery(table, fields, columns, values, orderBy, -1, -1);
	}
	
	/**
	 * Executes select statement using the given information as
	 * requirements. That is, if field1 must be value1...
	 * 
	 * CAREFUL: The order of fields and values becomes very important
	 * when a field in the fields and values arrays are the same
	 * 
	 * @param table
	 * @param fields
	 * @param columns
	 * @param values
	 * @param orderBy
	 * @param startIndex
	 * @param count
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQuery(
		String table,
		String[] fields,
		String[] columns,
		Object[] values,
		String orderBy,
		int startIndex,
		int count) throws SQLException {
		
		// Rules for the filter: a table name is required. Columns and values must both be null, or
		// have equal lengths. Both null, or both empty, means no WHERE clause. fields must name at
		// least one column.
		boolean filter = true;
		if(table == null || table.length() < 1)
			throw new SQLException("Table name cannot be null!");
		if(columns == null) {
			if(values != null)
				throw new SQLException("The number of columns to insert does not match the number of values");
			filter = false;
		}
		else if(values == null || columns.length != values.length)
			throw new SQLException("The number of columns to insert does not match the number of values");
		else if(columns.length < 1)
			filter = false;
		if(fields == null || fields.length < 1)
			throw new SQLException("The query must return at least one column");
		
		StringBuffer select =
			new StringBuffer("SELECT ");
		
		// Apply windowing
		if(isWindowingSupported()) {
			switch(getLimitStatementPosition()) {
			case LIMIT_POS_AFTER_SELECT:
				// The five-argument overload passes -1 for both startIndex and count; what that
				// produces depends on formatWindowClause. The base version returns "" so nothing
				// changes.
				select.append(formatWindowClause(startIndex, count)).append(" ");
				break;
			default:
			}
		}
		
		select.append(fields[0]);
		int index = 1;
		for(; index < fields.length; index++) {
			select.append(", ");
			select.append(fields[index]);
		}
		select.append(" FROM ");
		select.append(table);
		
		if(filter) {
			// Now, the filter
			select.append(" WHERE ");
			// Each column becomes "col = ?" joined with "and". Placeholders are bound in the order
			// of values, so columns[i] pairs with values[i].
			select.append(columns[0]);
			select.append(" = ?");
			for(index = 1; index < columns.length; index++) {
				select.append(" and ");
				select.append(columns[index]);
				select.append(" = ?");
			}
		}
		
		// Order by
		if(orderBy != null && orderBy.length() > 0) {
			select.append(" order by ");
			select.append(orderBy);
		}
		
		// Apply windowing
		if(isWindowingSupported()) {
			switch(getLimitStatementPosition()) {
			case LIMIT_POS_END_STATEMENT:
				// Appended straight after the order-by text with no separator.
				select.append(formatWindowClause(startIndex, count));
				break;
			default:
			}
		}
		
		// When there is no filter, an empty array is passed so that no parameter is bound.
		return executePreparedQuery(select.toString(), filter ? values : new Object[0]);
	}
	
	private ResultSet executePreparedQuery(String query, Object[] params) throws SQLException {
		ResultSet result = null;
		try {
			startTime();
			// Every query starts a transaction, which turns auto-commit off when transactions are
			// supported. Reads therefore stay open until commit or rollback.
			startTransaction();
			PreparedStatement ps = getConnection().prepareStatement(query);
			// The statement is tracked so endTransaction closes it. Closing a JDBC statement also
			// closes its result set, so the returned ResultSet must be read before commit or
			// rollback.
			statements.add(ps);
			setParameters(ps, params);
			result = ps.executeQuery();
			endTime();
		} catch(SQLException e) {
			System.out.println("Unable to execute query [" + query + "]");
			throw e;
		}
		return result;
	}
	
	private int executePreparedUpdate(String update, Object[] params) throws SQLException {
		startTransaction();
		Connection conn = getConnection();
		PreparedStatement s = conn.prepareStatement(update,
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		int result = 0;
		try {
			setParameters(s, params);
			result = s.executeUpdate();
		} catch(SQLException e) {
			System.out.println("Failed to execute: [" + update + "]");
			s.close();
			throw e;
		}
		// This statement is not added to the tracked list, so it is closed here instead.
		s.close();
		return result;
	}
	
	private static void setParameters(PreparedStatement ps, Object[] values) throws SQLException {
		for(int i = 0; i < values.length; i++)
			setParameter(ps, i + 1, values[i]);
	}
	
	private static void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
		if(value == null)
			ps.setNull(index, Types.NULL);
		else if(value instanceof String)
			ps.setString(index, (String) value);
		else if(value instanceof Time) {
			// A time at epoch 0 is bound as an empty string rather than as a time value.
			if(((Time) value).getTime() == 0)
				ps.setString(index, "");
			else ps.setTime(index, (Time) value);
		}
		else if(value instanceof Date) {
			if(((Date) value).getTime() == 0)
				ps.setString(index, "");
			else ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
		}
		else if(value instanceof Boolean)
			ps.setInt(index, ((Boolean) value).booleanValue() ? 1 : 0);
		else ps.setObject(index, value);
	}
	
	/**
	 * Executes a non-updating query with the given query string.
	 * 
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public final ResultSet executeQuery(String query) throws SQLException {
		ResultSet result = null;
		try {
			startTime();
			startTransaction();
			// Same ownership as above: the statement comes from createStatement, and its ResultSet
			// becomes unusable once the transaction ends.
			result = createStatement().executeQuery(query);
			endTime();
		} catch(SQLException e) {
			System.out.println("Unable to execute query [" + query + "]");
			throw e;
		}
		return result;
	}
	private long lastQueryMS = 0;
	private long startTime, endTime;
	private void startTime() {
		// Reset first, so a query that fails leaves 0. Only execution is timed, not the reading of
		// rows.
		lastQueryMS = 0;
		startTime = (new java.util.Date()).getTime();
	}
	
	private void endTime() {
		endTime = (new java.util.Date()).getTime();
		lastQueryMS = endTime - startTime;
	}
	
	/**
	 * The base manager has no window syntax. Subclasses that enable windowing override this
	 * method.
	 */
	protected String formatWindowClause(int startIndex, int count) {
		return "";
	}
	
	public int insert(String table, String[] columns, Object[] values) throws SQLException {
		if(table == null || table.length() < 1)
			throw new SQLException("Table name cannot be null!");
		if(columns == null ||
				values == null ||
				columns.length < 1 ||
				columns.length != values.length)
			throw new SQLException("The number of columns to insert does not match the number of values");
		
		int startIndex=0;
		
		// Builds, for example, "INSERT INTO t (a, b) VALUES(?, ?)", with one placeholder per
		// value.
		StringBuffer insert =
			new StringBuffer("INSERT INTO ");
		insert.append(table + " ");
		insert.append('(');
		if(startIndex == columns.length)
			insert.append(") VALUES()");
		else {
			insert.append(columns[startIndex]);
			int index = startIndex + 1;
			for(; index < columns.length; index++) {
				insert.append(", ");
				insert.append(columns[index]);
			}
			insert.append(") VALUES(?");
			for(int i = 1; i < values.length; i++) {
				insert.append(", ?");
			}
			insert.append(')');
		}
		
		// Execute update
        String insertStatement = insert.toString();
        // The key is read on the same connection right after the insert, because LAST_INSERT_ID()
        // is kept per connection.
        executePreparedUpdate(insertStatement, values);
        
        Connection conn = getConnection();
        Statement s = conn.createStatement(
           ResultSet.TYPE_SCROLL_INSENSITIVE,
           ResultSet.CONCUR_READ_ONLY);
		
		// Return auto-generated key
		int newID = getLastInsertedID(s, table);
		s.close();
		return newID;
	}
	
	/**
	 * Uses MySQL's LAST_INSERT_ID(). The method is public and not final, so a manager for another
	 * database can override it.
	 */
	public int getLastInsertedID(Statement s, String tableName) throws SQLException {
		int newID = 0;
		ResultSet result = null;

		result = s.executeQuery("select LAST_INSERT_ID() as NEW_ID");
		
		// Get results
		result.next();
		newID = result.getInt("NEW_ID");
		return newID;
	}
	
	/**
	 * Runs inside the current transaction, so the change holds only once commit() is called.
	 */
	public final int update(String update) throws SQLException  {
		startTransaction();
        Connection conn = getConnection();
		Statement s = conn.createStatement(
				   ResultSet.TYPE_SCROLL_INSENSITIVE,
				   ResultSet.CONCUR_READ_ONLY);
		int result = 0;
		try {
			result = s.executeUpdate(update);
		} catch(SQLException e) {
			System.out.println("Failed to execute: [" + update + "]");
			s.close();
			throw e;
		}
		s.close();
		return result;
	}
	
	public void update(
		String table,
		String idColumnName,
		int id,
		String[] columns,
		Object[] values) throws SQLException {
		
		if(table == null || table.length() < 1)
			throw new SQLException("Table name cannot be null!");
		if(columns == null ||
				values == null ||
				columns.length < 1 ||
				columns.length != values.length)
			throw new SQLException("The number of columns to insert does not match the number of values");
		// Example: columns {a, b} and id 5 give "update t set a = ?, b = ? where id = 5". The id
		// is written as a literal, while the other values are bound as parameters.
		StringBuffer update = new StringBuffer("update ");
		update.append(table);
		update.append(" set ");
		update.append(columns[0]);
		update.append(" = ?");
		for(int index = 1; index < columns.length; index++) {
			update.append(", ");
			update.append(columns[index]);
			update.append(" = ?");
		}
		update.append(" where ");
		update.append(idColumnName);
		update.append(" = ");
		update.append(Integer.toString(id));
		
		// Execute update
		executePreparedUpdate(update.toString(), values);
	}
	
	public void delete(String table, String idColumnName, int id) throws SQLException {
		StringBuffer query = new StringBuffer();
		
		query
		.append("delete from ")
		.append(table)
		.append(" where ")
		.append(idColumnName)
		.append(" = ")
		.append(id);
		
		update(query.toString());
	}
	
	public String formatLikeClause(String column, String value) {
		boolean before = false;
		// Only a leading and a trailing '*' are treated as markers; a '*' elsewhere is kept as is.
		// Examples: "*abc" gives "col like '%abc'", "abc*" gives "col like 'abc%'", and both "abc"
		// and "*abc*" give "col like '%abc%'". A lone "*" gives "col like '%'". Apostrophes are
		// doubled, but '%' and '_' in the value still act as LIKE wildcards.
		if(value.indexOf('*') == 0) {
			before = true;
			value = value.substring(1);
		}
		
		boolean after = false;
		if(value.length() > 0 && value.lastIndexOf('*') == value.length()-1) {
			after = true;
			value = value.substring(0, value.length()-1);
		}
		
		StringBuffer select = new StringBuffer(column);
		if(before == after) {
			select.append(" like '%");
			select.append(formatString(value, false));
			select.append("%'");
		} else if(before) {
			select.append(" like '%");
			select.append(formatString(value, false));
			select.append("'");
		} else {
			select.append(" like '");
			select.append(formatString(value, false));
			select.append("%'");
		}
		
		return select.toString();
	}
	
	public String formatCompareClause(String column, int operator, int compareValue) {
		String compareClause = column;
		
		// Normalize the operator to its sign
		if(operator > 0)
			operator = 1;
		else if(operator < 0)
			operator = -1;
		else operator = 0;
		
		switch(operator) {
		case 1:
			compareClause += " > ";
			break;
		case -1:
			compareClause += " < ";
			break;
		case 0:
			compareClause += " = ";
			break;
		}

		compareClause += Integer.toString(compareValue);
		
		return compareClause;
	}
	
	/**
	 * Formats the object as needed for database persistence.  Strings are surrounded by
	 * apostrophes. Any apostrophes inside the string are followed with another apostrophe.
	 * Times, dates and booleans are formatted as SQL literals. All other objects are
	 * returned unchanged. Nulls are returned as "NULL".
	 * 
	 * @param value
	 * @return Representation of value formatted for SQL update statements.
	 */
	public static Object formatObject(Object value) {
		if(value == null)
			return "NULL";
		else if(value instanceof String)
			return DBManager.formatString((String) value);
		else if(value instanceof Time)
			return DBManager.formatTime((Time) value);
		else if(value instanceof Date)
			return DBManager.formatDate((Date) value);
		else if(value instanceof Boolean)
			return DBManager.formatBoolean((Boolean) value);
		return value;
	}
	

	/**
	 * Formats the string in such a way that it'll be accepted
	 * by the database.
	 * 
	 * Calls formatString(str, true).
	 * 
	 * @param str
	 * @return
	 * @see formatString(str, b)
	 */
	public static final String formatString(String str) {
		return formatString(str, true);
	}
	
	/**
	 * Formats the string in such a way that it'll be accepted
	 * by the database.
	 * If wrap == true then apostrophes are added around the string.
	 * 
	 * @param str
	 * @param wrap
	 * @return
	 * @see formatString(str)
	 */
	public static String formatString(String str, boolean wrap) {
		// Each apostrophe is doubled. Example: O'Neil becomes 'O''Neil' when wrapped.
		int length = str.length();
		char[] input = str.toCharArray();
		StringBuffer temp = new StringBuffer(length + 2);
		if(wrap)
			temp.append('\'');
		for(int i = 0; i < length; i++) {
			if(input[i] == '\'')
				temp.append('\'');
			temp.append(input[i]);
		}
		if(wrap)
			temp.append('\'');
		return temp.toString();
	}
	
	/**
	 * The doubled apostrophes in these patterns print a literal apostrophe, so the formatted text
	 * is already a quoted SQL literal.
	 */
	private static SimpleDateFormat dateFormat =
		new SimpleDateFormat("''yyyy-MM-dd''");

	private static SimpleDateFormat dateTimeFormat =
		new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''");

	private static SimpleDateFormat timeFormat =
		new SimpleDateFormat("''HH:mm:ss''");

	public static String formatDate(Date date) {
		// A null date or one at epoch 0 becomes the empty literal ''.
		if(date == null || date.getTime() == 0)
			return "''";
		return dateFormat.format(date);
	}

	public static String formatDateTime(Date date) {
		if(date == null || date.getTime() == 0)
			return "''";
		return dateTimeFormat.format(date);
	}

	public static String formatTime(Time time) {
		if(time == null || time.getTime() == 0)
			return "''";
		return timeFormat.format(time);
	}
	

	public static String formatBoolean(Boolean value) {
		return value.booleanValue() ? "1" : "0";
	}
	
	public static void main(String[] args) {
		
		String q = "SELECT count(*)  FROM Meal, Users, MealType WHERE MealType.ID = Meal.mealTypeID AND Meal.userID = Users.ID ORDER BY MealType.ID, Meal.description";
		
		System.out.println(stripOrderByAndGroupBy(q));
	}

	public boolean isWindowingSupported() {
		return windowingSupported;
	}

	protected void setWindowingSupported(boolean windowingSupported) {
		this.windowingSupported = windowingSupported;
	}

	public int getLimitStatementPosition() {
		return limitStatementPosition;
	}

	protected void setLimitStatementPosition(int limitStatementPosition) {
		this.limitStatementPosition = limitStatementPosition;
	}
	
	/**
	 * This adds some rows from the given query statement to the list.
	 * The rows added to the result set can be limited by start and count
	 * if the query is a windowed SELECT statement.
	 *
	 * start and count affect the iteration programmatically unless isWindowingSupported() == true.
	 * In other words start and count only have a real effect on the rows iterated
	 * over when the statement itself is not windowed.
	 *
	 * @param list			The list of TableRowData objects in which to add one row object per row.
	 * @param selectClause	The select clause of the query.
	 * @param remainingSelect	The query statement after the "SELECT" clause.
	 * @param columns			Columns in the result set matching the value list
	 * @param types				The types of the columns, or null to read all values as strings.
	 * @param start				The start index of the rows to list.
	 * @param count				The count to add to start to find the end index of the rows to list.
	 * 
	 * @return Object[] { resultSetCount (Integer), columns (String[]) }
	 * @throws SQLException
	 */
	public Object[] fillWindowedList(
	    List<TableRowData> list,
	    String selectClause,
	    String remainingSelect,
	    String[] columns,		// Column labels returned from the query
	    Class[] types,
	    int start,
	    int count) throws SQLException {
	
	    // Provide windowing capabilities
	    Object[] resultObjs = null;
	    ResultSet r = null;
	    int resultSetCount = -1;
	    if(isWindowingSupported()) {
			if(remainingSelect != null && !remainingSelect.equals(""))
				resultObjs = executeQuery(selectClause, remainingSelect, start, count);
			else
				r = executeQuery(selectClause);
			// The window was already applied by the database, so the loop below takes rows from
			// the first one on.
			start = 0;
	    } else {
	        // No windowing
	        if(remainingSelect != null && !remainingSelect.equals(""))
	            resultObjs = executeQuery(selectClause, remainingSelect);
	        else r = executeQuery(selectClause);
	    }
	    if(resultObjs != null) {
	        resultSetCount = ((Integer)resultObjs[1]).intValue();
	        r = (ResultSet)resultObjs[0];
	    } else resultSetCount = 0;
		if(r == null)
			return new Object[] { new Integer(resultSetCount), null };
	
	    // Rows with index in [start, end) are kept. Example: start 20, count 10 keeps rows 20 to
	    // 29. A count of 0 keeps no rows.
	    int end = start + count;
	    // Set capacity for the array list to save on heap thrashing
	    ((ArrayList)list).ensureCapacity(count);
	
		int columnCount=0;
	
	    // Get the column count
	    if(columns == null) {
	    	// Column indexes in JDBC metadata start at 1.
	    	columnCount = r.getMetaData().getColumnCount();
	    	columns = new String[columnCount];
	    	for(int i = 0; i < columnCount; i++)
	    		columns[i] = r.getMetaData().getColumnName(i+1);
	    } else {
	      	columnCount = columns.length;
	    }
	
	    int i=0;
	    while(r.next()) {
	        if(resultObjs == null)
	            resultSetCount++;		
	        // The row that triggers the break has already been counted; the rows after it are
	        // counted in the loop after this one.
	        if(i >= end) {
	            // This row has already been counted; the rest are
	            // counted below
	            break;
	        } if(i >= start) {
	            // Fill the list with row information
	            Object[] row = new Object[columnCount];
	            if(types == null) {
	            	for(int col = 0; col < columnCount; col++)
	            		row[col] = r.getString(columns[col]);
	            } else {
	                for(int col = 0; col < columnCount; col++) {
	                    try {
							// types[col] pairs with columns[col]. If types is shorter, the extra
							// cells stay null after the error is printed.
							row[col] = getValue(r, columns[col], types[col]);
	                    }
	                    catch(java.lang.ArrayIndexOutOfBoundsException aie) {
	                        System.out.println("*** ERROR: More columns returned (from ResultSet) than Class Types specified");
	                        aie.printStackTrace();
	                    }
	                    catch(Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	            list.add(new DefaultTableRowArray(row));
	        }
	        i++;
	    }
	    if(resultObjs == null)
	    	while(r.next())
	        	resultSetCount++;
	
	    return new Object[] { new Integer(resultSetCount), columns };
	}
	
	/**
	 * This method knows how to pull a value of type
	 * type from the result set passed and return it.
	 * 
	 * @param r
	 * @param col
	 * @param type
	 * @return
	 * @throws SQLException
	 */
	protected Object getValue(ResultSet r, String col, Class type) throws SQLException {
		// A null type yields "" without reading the column.
		if(type == null)
			return "";
	    if(type.equals(String.class))
	        return r.getString(col);
	    else if(type.equals(int.class) || type.equals(Integer.class))
	        return new Integer(r.getInt(col));
	    else if(type.equals(boolean.class) || type.equals(Boolean.class))
	        return (r.getBoolean(col) ? Boolean.TRUE : Boolean.FALSE);
	    else {
	    	// Date could be java.util.Date or java.sql.Date
	    	try {
		        if(Date.class.isAssignableFrom(type))
		            return r.getDate(col);
	    	} catch(ClassCastException cce) {
	    		return r.getTimestamp(col);
	    	}
	    	if(type.equals(float.class) || type.equals(Float.class))
	    		 return r.getFloat(col);
	    	else if(type.equals(double.class) || type.equals(Double.class))
	    		return r.getDouble(col);
	    	else return r.getObject(col);
	    }
	}
	
	public void close() {
		try {
			db.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isTransactionsSupported() {
		return transactionsSupported;
	}

	public void setTransactionsSupported(boolean transactionsSupported) {
		this.transactionsSupported = transactionsSupported;
	}

	public long getLastQueryMS() {
		return lastQueryMS;
	}
	
	static {
		// These run when the class is first loaded and overwrite any earlier value of these six
		// keys, including one given on the command line. To map a name to another class, set the
		// property after DBManager has been loaded.
		System.setProperty(KEY_DBMANAGERS + "default", DBManager.class.getName());
		System.setProperty(KEY_DBMANAGERS + "firebird", FirebirdDBManager.class.getName());
		System.setProperty(KEY_DBMANAGERS + "mysql", MySqlDBManager.class.getName());
		System.setProperty(KEY_DBMANAGERS + "hsqldb", HSQLDBManager.class.getName());
		System.setProperty(KEY_DBMANAGERS + "postgresql", PostgreSQLDBManager.class.getName());
		System.setProperty(KEY_DBMANAGERS + "ianywhere", IAnywhereDBManager.class.getName());
	}
}
