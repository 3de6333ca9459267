/*
 * Gives DBManager Firebird's window syntax, and reads a table's last id from the generator behind
 * its identity column, which it finds in the system tables.
 */
package com.quaterio.db.dbmanagers;

import com.quaterio.db.DBManager;
import com.quaterio.db.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBManager for Firebird: windows with <code>SELECT FIRST count SKIP start</code>, and takes
 * new ids from the current value of the table's identity generator.
 */
public class FirebirdDBManager extends DBManager {

	public FirebirdDBManager(Database db) {
		super(db);
		setWindowingSupported(true);
		setLimitStatementPosition(LIMIT_POS_AFTER_SELECT);
	}

	protected String formatWindowClause(int startIndex, int count) {
		// A negative count means no window, so the statement gets no clause; for example, start 20
		// and count 10 give " FIRST 10 SKIP 20".
		if(count < 0)
			return "";
		return " FIRST " + count + " SKIP " + startIndex;
	}

	public int getLastInsertedID(Statement s, String tableName) throws SQLException {
		PreparedStatement ps = s.getConnection().prepareStatement(
				"select trim(RDB$GENERATOR_NAME) from RDB$RELATION_FIELDS"
				+ " where RDB$RELATION_NAME = ? and RDB$GENERATOR_NAME is not null");
		// Firebird keeps unquoted names in upper case, and trim strips the padding of its
		// fixed-width system name columns.
		ps.setString(1, tableName.toUpperCase());
		ResultSet result = ps.executeQuery();
		result.next();
		String generator = result.getString(1);
		ps.close();
		// gen_id with a step of 0 reads the generator's current value without advancing it.
		result = s.executeQuery("select gen_id(\"" + generator + "\", 0) from RDB$DATABASE");
		result.next();
		return result.getInt(1);
	}
}
