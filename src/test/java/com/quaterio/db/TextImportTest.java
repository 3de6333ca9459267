/*
 * Tests TextImport reading comma-separated text into in-memory HSQLDB tables. The cases are a
 * header row; quoted fields holding commas, newlines and doubled quotes; booleans written as true,
 * 0 and 1; a header-only file; a quote left open to the end of the file; and a row with more
 * values than the table has columns.
 */
package com.quaterio.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TextImportTest {
	@TempDir
	File dir;

	private File write(String text) throws Exception {
		File file = new File(dir, "import.txt");
		Files.writeString(file.toPath(), text);
		return file;
	}

	@Test
	public void importsHeaderQuotedFieldsAndBooleans() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		db.execute("CREATE TABLE NOTE (ID INTEGER, BODY VARCHAR(40), DONE BOOLEAN)");
		// The first quoted body spans a line break and the third doubles its quotes. DONE is given
		// as true, 0 and 1, which the checks below read as true, false and true.
		File file = write("ID,BODY,DONE\n1,\"a, b\nc\",true\n2,plain,0\n3,\"say \"\"hi\"\", ok\",1\n");

		TextImport ti = new TextImport(db, file.getPath(), "NOTE");
		ti.setFirstRowHeader(true);
		ti.run();

		ResultSet rs = db.executeQuery("SELECT ID, BODY, DONE FROM NOTE ORDER BY ID");
		assertTrue(rs.next());
		assertEquals("a, b\nc", rs.getString(2));
		assertTrue(rs.getBoolean(3));
		assertTrue(rs.next());
		assertEquals("plain", rs.getString(2));
		assertFalse(rs.getBoolean(3));
		assertTrue(rs.next());
		assertEquals("say \"hi\", ok", rs.getString(2));
		assertFalse(rs.next());
	}

	@Test
	public void headerOnlyFileAndUnclosedQuoteEndAtEndOfFile() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		db.execute("CREATE TABLE NOTE (ID INTEGER, BODY VARCHAR(40))");
		TextImport ti = new TextImport(db, write("ID,BODY\n").getPath(), "NOTE");
		ti.setFirstRowHeader(true);
		ti.execute();
		// With the header row skipped and no data lines, nothing is inserted.
		assertEquals(0, XMLtoDBTest.count(db, "SELECT COUNT(*) FROM NOTE"));

		// Without the header flag the single line is data. Its unclosed quote takes the rest of
		// the file, trailing newline included.
		new TextImport(db, write("1,\"open\nmore\n").getPath(), "NOTE").execute();
		ResultSet rs = db.executeQuery("SELECT BODY FROM NOTE");
		assertTrue(rs.next());
		assertEquals("open\nmore\n", rs.getString(1));
	}

	@Test
	public void rowWithTooManyValuesFails() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		db.execute("CREATE TABLE NOTE (ID INTEGER, BODY VARCHAR(40))");
		TextImport ti = new TextImport(db, write("1,a,extra\n").getPath(), "NOTE");
		// The third value has no column to go into.
		IllegalStateException e = assertThrows(IllegalStateException.class, ti::execute);
		assertTrue(e.getMessage().contains("more import values than there are columns"));
	}
}
