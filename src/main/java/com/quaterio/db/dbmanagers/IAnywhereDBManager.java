package com.quaterio.db.dbmanagers;

import com.quaterio.db.DBManager;
import com.quaterio.db.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBManager for SQL Anywhere: windows with <code>SELECT TOP count START AT start+1</code>
 * (START AT counts from 1), and takes new ids from <code>@@IDENTITY</code>.
 */
public class IAnywhereDBManager extends DBManager {

	public IAnywhereDBManager(Database db) {
		super(db);
		setWindowingSupported(true);
		setLimitStatementPosition(LIMIT_POS_AFTER_SELECT);
	}

	protected String formatWindowClause(int startIndex, int count) {
		if(count < 0)
			return "";
		return " TOP " + count + " START AT " + (startIndex + 1);
	}

	public int getLastInsertedID(Statement s, String tableName) throws SQLException {
		ResultSet result = s.executeQuery("select @@IDENTITY");
		result.next();
		return result.getInt(1);
	}
}
