package com.quaterio.db.dbmanagers;

import com.quaterio.db.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * DBManager for HSQLDB: windows as PostgreSQL does, with <code>LIMIT count OFFSET start</code>
 * at the end of the statement, and takes new ids from <code>IDENTITY()</code>.
 */
public class HSQLDBManager extends PostgreSQLDBManager {

	public HSQLDBManager(Database db) {
		super(db);
	}

	public int getLastInsertedID(Statement s, String tableName) throws SQLException {
		ResultSet result = s.executeQuery("CALL IDENTITY()");
		result.next();
		return result.getInt(1);
	}
}
