/*
 * Checks schema rendering and SQL-to-Java type mapping. The first test renders one table from the
 * XML schema into a temp file and searches the SQL text. The second builds one Field per SQL type
 * name and compares the Java type it reports.
 */
package com.quaterio.db.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SchemaRendererTest {
	@TempDir
	Path dir;

	@Test
	public void rendersOnlyTablesAndViewsToGenerate() throws Exception {
		SchemaRenderer sr = SchemaRenderer.getRenderer("mysql");
		sr.setSchemaXMLFilename("src/test/resources/com/quaterio/db/xt-schema.xml");
		sr.setOutputFile(dir.resolve("out.sql").toString());
		// The table is given in lowercase, yet the assertions expect uppercase XT_ORDERS in the
		// output.
		sr.setTablesToGenerate(new String[] {"xt_orders"});
		// An empty view array, not an unset one, is what the assertion of no VIEW text relies on.
		sr.setViewsToGenerate(new String[0]);
		assertTrue(sr.executeRenderer());
		String sql = Files.readString(dir.resolve("out.sql"));
		assertTrue(sql.contains("CREATE TABLE XT_ORDERS"), sql);
		// The foreign key to XT_CUSTOMER must still appear even though XT_CUSTOMER itself is left
		// out of the selection.
		assertTrue(sql.contains("ALTER TABLE XT_ORDERS ADD FOREIGN KEY (CUSTOMER_ID) REFERENCES XT_CUSTOMER (ID)"), sql);
		assertFalse(sql.contains("TABLE XT_CUSTOMER"), sql);
		assertFalse(sql.contains("INTO XT_CUSTOMER"), sql);
		assertFalse(sql.contains("VIEW"), sql);
	}

	@Test
	public void javaTypeFollowsSqlType() {
		String[] types = {"INTEGER", "BIGINT", "REAL", "DOUBLE", "BIT", "boolean", "TIMESTAMP", "VARCHAR"};
		// Both BIT and lowercase boolean map to boolean.class, and TIMESTAMP maps to
		// java.util.Date, matched by index with the types array.
		Class[] expected = {int.class, long.class, float.class, double.class, boolean.class, boolean.class, Date.class, String.class};
		for(int i = 0; i < types.length; i++)
			assertEquals(expected[i], new Field("f", types[i]).getJavaType(), types[i]);
	}
}
