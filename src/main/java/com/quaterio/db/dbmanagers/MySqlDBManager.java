package com.quaterio.db.dbmanagers;

import com.quaterio.db.DBManager;
import com.quaterio.db.Database;

/**
 * DBManager for MySQL and MariaDB: windows with <code>LIMIT start, count</code> at the end
 * of the statement. New ids come from <code>LAST_INSERT_ID()</code>, as in DBManager.
 */
public class MySqlDBManager extends DBManager {

	public MySqlDBManager(Database db) {
		super(db);
		setWindowingSupported(true);
		setLimitStatementPosition(LIMIT_POS_END_STATEMENT);
	}

	protected String formatWindowClause(int startIndex, int count) {
		if(count < 0)
			return "";
		return " LIMIT " + startIndex + ", " + count;
	}
}
