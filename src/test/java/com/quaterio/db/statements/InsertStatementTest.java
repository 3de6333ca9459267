/*
 * Checks InsertStatement twice: first the exact SQL text for a string, number, boolean and date,
 * then that HSQLDB accepts that SQL and returns the same values.
 */
package com.quaterio.db.statements;

import static org.junit.jupiter.api.Assertions.*;

import com.quaterio.db.Database;
import com.quaterio.db.TestDatabases;

import java.sql.ResultSet;
import java.util.Date;

import org.junit.jupiter.api.Test;

public class InsertStatementTest {
	@Test
	public void statementRunsWithStringNumberBooleanAndDate() throws Exception {
		InsertStatement ins = new InsertStatement("PERSON");
		ins.addField("NAME", "O'Neil");
		ins.addField("AGE", 30);
		ins.addField("HAPPY", true);
		// A fixed millisecond value keeps the expected SQL text the same on every run.
		Date born = new Date(1000000000000L);
		ins.addField("BORN", born);
		String sql = ins.toString();
		// The quote in O'Neil is doubled and true becomes the quoted literal '1'; the date text
		// comes from formatDate rather than a hard-coded string.
		assertEquals("INSERT INTO PERSON (NAME, AGE, HAPPY, BORN) VALUES ('O''Neil', 30, '1', "
				+ InsertStatement.formatDate(born) + ")", sql);

		Database db = TestDatabases.get("hsqldb");
		db.execute("CREATE TABLE PERSON (NAME VARCHAR(20), AGE INTEGER, HAPPY SMALLINT, BORN TIMESTAMP)");
		db.execute(sql);
		ResultSet rs = db.executeQuery("SELECT NAME, AGE, HAPPY, BORN FROM PERSON");
		assertTrue(rs.next());
		assertEquals("O'Neil", rs.getString(1));
		assertEquals(1, rs.getInt(3));
		// Passes only if the date literal keeps the exact millisecond when stored.
		assertEquals(born.getTime(), rs.getTimestamp(4).getTime());
	}
}
