/*
 * Checks CSV export of a whole table and of a query result on an in-memory HSQLDB database.
 */
package com.quaterio.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CSVExportTest {
	@TempDir
	File dir;

	@Test
	public void exportsTableAndQuery() throws Exception {
		Database db = TestDatabases.get("hsqldb");
		db.execute("CREATE TABLE FRUIT (ID INTEGER, NAME VARCHAR(20), RIPE BOOLEAN)");
		db.execute("INSERT INTO FRUIT VALUES (1, 'it''s', TRUE)");
		db.execute("INSERT INTO FRUIT VALUES (2, NULL, FALSE)");
		db.execute("INSERT INTO FRUIT VALUES (3, 'say \"hi\", ok', NULL)");

		File table = new File(dir, "table.csv");
		new CSVExport(db, "FRUIT", table.getPath()).execute();
		// Quoted header names and CRLF line ends; text is quoted with inner quotes doubled;
		// booleans become 1 and 0; a null text cell becomes NULL, but a null boolean becomes null.
		assertEquals("\"ID\",\"NAME\",\"RIPE\"\r\n1,\"it's\",1\r\n2,NULL,0\r\n3,\"say \"\"hi\"\", ok\",null\r\n", Files.readString(table.toPath()));

		File query = new File(dir, "query.csv");
		// Only row 1 has RIPE true, so the output is the header and 1.
		new CSVExport(db, query.getPath()).execute("SELECT ID FROM FRUIT WHERE RIPE");
		assertEquals("\"ID\"\r\n1\r\n", Files.readString(query.toPath()));
	}
}
