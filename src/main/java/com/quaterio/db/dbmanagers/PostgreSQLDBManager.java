package com.quaterio.db.dbmanagers;

import com.quaterio.db.DBManager;
import com.quaterio.db.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBManager for PostgreSQL: windows with <code>LIMIT count OFFSET start</code> at the end
 * of the statement, and takes new ids from <code>lastval()</code>.
 */
public class PostgreSQLDBManager extends DBManager {

	public PostgreSQLDBManager(Database db) {
		super(db);
		setWindowingSupported(true);
		setLimitStatementPosition(LIMIT_POS_END_STATEMENT);
	}

	protected String formatWindowClause(int startIndex, int count) {
		if(count < 0)
			return "";
		return " LIMIT " + count + " OFFSET " + startIndex;
	}

	public int getLastInsertedID(Statement s, String tableName) throws SQLException {
		ResultSet result = s.executeQuery("select lastval()");
		result.next();
		return result.getInt(1);
	}
}
