/*
 * Runs SchemaDump as a separate java process. Its classpath is built from the code locations of
 * SchemaDump, JDOM and the HSQLDB driver, and it gets -w for the output file and -gfalse. The
 * source is an HSQLDB file database that is shut down and closed before the child process opens
 * the same files. A dump limited to the XML schema's tables is imported into a fresh copy built
 * from that schema without rows, and the rows are compared.
 */
package com.quaterio.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SchemaDump's main, in a child JVM, dumps an HSQLDB file database; the dump restores the rows.
 */
public class SchemaDumpTest {
	@TempDir
	Path dir;

	/**
	 * Gives the directory or jar the class was loaded from, as a file path, for the child
	 * classpath.
	 */
	private static String location(Class c) throws Exception {
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	/** Runs SchemaDump's main writing to the named file; returns its exit status. */
	private int run(String name, String... more) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp",
				location(SchemaDump.class) + File.pathSeparator + location(org.jdom.Element.class)
						+ File.pathSeparator + location(org.hsqldb.jdbc.JDBCDriver.class),
				"com.quaterio.db.SchemaDump", "-w" + dir.resolve(name), "-gfalse"));
		cmd.addAll(Arrays.asList(more));
		// inheritIO sends the child's output to the test console, and waitFor blocks until the
		// process exits.
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	private String dump(Database db, String name, String... more) throws Exception {
		// The connection arguments recorded by TestDatabases come first, then any extra options; a
		// non-zero exit fails the test.
		List<String> args = new ArrayList<String>(Arrays.asList(TestDatabases.connectionArgs(db)));
		args.addAll(Arrays.asList(more));
		assertEquals(0, run(name, args.toArray(new String[0])));
		return Files.readString(dir.resolve(name));
	}

	private static String rows(Database db, String table) throws Exception {
		// ORDER BY ID makes the text independent of stored row order so two databases can be
		// compared. A null column is appended as the word null.
		ResultSet rs = db.executeQuery("SELECT * FROM " + table + " ORDER BY ID");
		StringBuffer text = new StringBuffer();
		while(rs.next())
			for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				text.append(rs.getString(i)).append(i == rs.getMetaData().getColumnCount() ? "\n" : ",");
		return text.toString();
	}

	@Test
	public void dumpsAndRestoresRows() throws Exception {
		Database source = TestDatabases.create("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + dir + "/source", "SA", "");
		XMLtoDBTest.xmlToDB(source, "HSQLDB", XMLtoDBTest.SCHEMA, "-gfalse");
		source.execute("CREATE TABLE XT_EXTRA (ID INTEGER)");
		source.execute("INSERT INTO XT_EXTRA VALUES (7)");
		source.execute("INSERT INTO XT_CUSTOMER (ID, NAME, ACTIVE) VALUES (3, 'Nil', NULL)");
		source.execute("SHUTDOWN");
		source.close();

		String all = dump(source, "all.sql");
		// split yields one more part than there are markers, so six INSERT statements give seven
		// parts.
		assertEquals(6, all.split("INSERT INTO ").length - 1, all);
		assertTrue(all.contains("INSERT INTO XT_EXTRA  VALUES (7);"), all);

		// -x limits the dump to the schema's tables, which drops XT_EXTRA, and XT_CUSTOMER's rows
		// must come before XT_ORDERS'.
		String schema = dump(source, "schema.sql", "-x" + XMLtoDBTest.SCHEMA);
		assertEquals(5, schema.split("INSERT INTO ").length - 1, schema);
		assertFalse(schema.contains("XT_EXTRA"), schema);
		assertTrue(schema.indexOf("XT_CUSTOMER") < schema.indexOf("XT_ORDERS"), schema);

		Database copy = TestDatabases.get("hsqldb", true);
		// -ifalse builds the tables without the schema's rows, as the empty XT_CUSTOMER check
		// confirms.
		XMLtoDBTest.xmlToDB(copy, "HSQLDB", XMLtoDBTest.SCHEMA, "-gfalse", "-ifalse");
		assertEquals("", rows(copy, "XT_CUSTOMER"));
		assertTrue(new SchemaImport(copy, dir.resolve("schema.sql").toString()).execute());
		assertEquals(rows(source, "XT_CUSTOMER"), rows(copy, "XT_CUSTOMER"));
		assertEquals(rows(source, "XT_ORDERS"), rows(copy, "XT_ORDERS"));
		source.execute("SHUTDOWN");
		copy.execute("SHUTDOWN");
	}

	@Test
	public void failedDumpExitsWithError() throws Exception {
		// ifexists=true stops HSQLDB from creating the missing database, so the dump fails with
		// exit status 1.
		assertEquals(1, run("none.sql", "-vorg.hsqldb.jdbc.JDBCDriver", "-rjdbc:hsqldb:file:" + dir + "/missing;ifexists=true", "-uSA"));
	}
}
