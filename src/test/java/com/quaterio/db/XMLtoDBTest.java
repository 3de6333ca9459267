/*
 * Runs XMLtoDB's main against the xt-schema.xml test schema on each server that TestDatabases
 * provides, and checks the result through JDBC metadata and queries. xmlToDB builds the argument
 * list from the vendor, the schema path, the four recorded connection arguments and any extra
 * options. Each server test drops any earlier schema first and again in finally. Another test
 * captures standard output to check the failure lines for an unknown vendor and a missing schema
 * file.
 */
package com.quaterio.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * XMLtoDB builds the test schema's tables, foreign key, view and rows on each server.
 */
public class XMLtoDBTest {
	static final String SCHEMA = "src/test/resources/com/quaterio/db/xt-schema.xml";

	static void xmlToDB(Database db, String vendor, String schema, String... more) throws Exception {
		String[] conn = TestDatabases.connectionArgs(db);
		// Six fixed slots hold -d, -x and the -v -r -u -p connection arguments; the extras follow.
		String[] args = new String[6 + more.length];
		args[0] = "-d" + vendor;
		args[1] = "-x" + schema;
		System.arraycopy(conn, 0, args, 2, 4);
		System.arraycopy(more, 0, args, 6, more.length);
		XMLtoDB.main(args);
	}

	/**
	 * Runs each statement and ignores any failure, so objects that do not exist are simply
	 * skipped.
	 */
	static void drop(Database db, String... statements) {
		for(int i = 0; i < statements.length; i++) {
			try {
				db.execute(statements[i]);
			} catch(Exception e) {
				// not there
			}
		}
	}

	static void dropSchema(Database db) {
		// Dependent objects go first: the view, then XT_ORDERS, whose foreign key references
		// XT_CUSTOMER.
		drop(db, "DROP VIEW XT_TOTALS", "DROP TABLE XT_ORDERS", "DROP TABLE XT_CUSTOMER");
	}

	/**
	 * Finds the table name as the server stores it, matching without regard to case because
	 * servers differ in identifier case. Returns the last match, or null.
	 */
	static String tableName(DatabaseMetaData md, String name) throws Exception {
		ResultSet rs = md.getTables(md.getConnection().getCatalog(), null, "%", null);
		String found = null;
		while(rs.next())
			if(rs.getString("TABLE_NAME").equalsIgnoreCase(name))
				found = rs.getString("TABLE_NAME");
		rs.close();
		return found;
	}

	/**
	 * Returns the first column of the first row, so the query must return at least one row.
	 */
	static int count(Database db, String sql) throws Exception {
		ResultSet rs = db.executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void noGUIProgressLeavesNoParentComponent() {
		XMLtoDB xd = new XMLtoDB();
		xd.setShowGUIProgress(false);
		assertNull(xd.getParentComponent());
	}

	@ParameterizedTest
	@CsvSource({"hsqldb,HSQLDB", "mysql,MySQL", "postgresql,Postgresql", "firebird,Firebird"})
	public void createsSchema(String server, String vendor) throws Exception {
		Database db = TestDatabases.get(server);
		dropSchema(db);
		try {
			xmlToDB(db, vendor, SCHEMA, "-gfalse");

			DatabaseMetaData md = db.getConnection().getMetaData();
			String orders = tableName(md, "XT_ORDERS");
			// The imported keys of XT_ORDERS are the foreign keys it holds. Upper-casing evens out
			// servers that report names in lower case.
			ResultSet rs = md.getImportedKeys(db.getConnection().getCatalog(), null, orders);
			assertTrue(rs.next(), "foreign key");
			assertEquals("CUSTOMER_ID", rs.getString("FKCOLUMN_NAME").toUpperCase());
			assertEquals("XT_CUSTOMER", rs.getString("PKTABLE_NAME").toUpperCase());
			rs.close();

			assertEquals(2, count(db, "SELECT COUNT(*) FROM XT_ORDERS"));
			// The name holds a quote and a semicolon, so this row proves such a literal went in
			// intact.
			assertEquals(30, count(db, "SELECT TOTAL FROM XT_TOTALS WHERE NAME = 'O''Neil; Ltd'"));

			// The schema's default and rows give true and false, and new rows take ids after theirs
			DBManager m = DBManager.getManager(server, db);
			assertEquals(3, m.insert("XT_CUSTOMER", new String[] {"NAME", "ACTIVE"}, new Object[] {"new", Boolean.TRUE}));
			m.commit();
			rs = db.executeQuery("SELECT NAME, ACTIVE FROM XT_CUSTOMER ORDER BY ID");
			for(int i = 0; i < 3; i++) {
				assertTrue(rs.next());
				// Expected ACTIVE values are true, false, true: only the second row, i == 1, is
				// false.
				assertEquals(i != 1, rs.getBoolean(2), rs.getString(1));
			}
			rs.close();
		} finally {
			dropSchema(db);
			db.close();
		}
	}

	@Test
	public void reportsUnknownVendorAndMissingSchema() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			xmlToDB(db, "NoSuchDB", SCHEMA, "-gfalse");
			xmlToDB(db, "HSQLDB", "missing.xml", "-gfalse");
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		assertTrue(text.contains("Unknown database vendor [NoSuchDB]"), text);
		assertTrue(text.contains("Failed to read XML schema [missing.xml]"), text);
		// Limit -1 keeps trailing empty parts, so two [FAILED] markers always give three parts,
		// even when one ends the text.
		assertEquals(2, text.split("\\[FAILED\\]", -1).length - 1, text);
	}
}
