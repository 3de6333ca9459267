/*
 * Checks that HibernateDBObjectBuilder turns a schema table into base record, record and manager
 * Java sources plus a Hibernate mapping, and turns a view into one interface that javac compiles.
 * The schema comes from DefaultDBObjectBuilderTest.readSchema, and output goes to a temporary
 * directory given as a relative path. The mapping is read from /PoBase.hbm.xml and deleted before
 * and after. A second test calls each renderer's main with standard output redirected and checks
 * the printed source.
 */
package com.quaterio.db.objects.hibernate;

import static org.junit.jupiter.api.Assertions.*;

import com.quaterio.db.objects.DefaultDBObjectBuilderTest;
import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.db.schema.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.tools.ToolProvider;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

public class HibernateDBObjectBuilderTest {

	@Test
	public void buildWritesClassesAndMapping() throws Exception {
		DatabaseSchema schema = DefaultDBObjectBuilderTest.readSchema();
		Table po = schema.getTable("PO");
		File dir = Files.createTempDirectory("hibernate").toFile();
		// The build log is collected in memory and never read.
		PrintStream log = new PrintStream(new ByteArrayOutputStream());
		// The renderer writes the mapping to the root of the file system.
		File mapping = new File("/PoBase.hbm.xml");
		mapping.delete();

		HibernateDBObjectBuilder builder = new HibernateDBObjectBuilder();
		// A relative directory with no trailing separator
		String relative = new File("").getAbsoluteFile().toPath().relativize(dir.toPath()).toString();
		try {
			// gen.po is the package, but the sources land directly in dir, not in a package
			// subdirectory.
			assertTrue(builder.build(schema, po, "gen.po", relative, log));
			assertTrue(Files.readString(new File(dir, "PoBase.java").toPath()).contains("public class PoBase"));
			assertTrue(Files.readString(new File(dir, "Po.java").toPath()).contains("public class Po extends PoBase"));
			assertTrue(Files.readString(new File(dir, "PoManager.java").toPath()).contains("public class PoManager extends BaseManager"));

			// The class element must name the base class with its package and map table PO, with
			// ID as a natively generated id.
			Element c = new SAXBuilder().build(mapping).getRootElement().getChild("class");
			assertEquals("gen.po.PoBase", c.getAttributeValue("name"));
			assertEquals("PO", c.getAttributeValue("table"));
			assertEquals("ID", c.getChild("id").getAttributeValue("column"));
			assertEquals("native", c.getChild("id").getChild("generator").getAttributeValue("class"));
			// The mapped property columns must equal the set of PO's field names other than the
			// primary key.
			Set properties = new HashSet();
			for(Iterator itr = c.getChildren("property").iterator(); itr.hasNext();)
				properties.add(((Element) itr.next()).getAttributeValue("column"));
			Set fields = new HashSet();
			for(Iterator itr = po.getFields().iterator(); itr.hasNext();) {
				Field f = (Field) itr.next();
				if(!f.isPrimaryKey())
					fields.add(f.getName());
			}
			assertEquals(fields, properties);
		} finally {
			mapping.delete();
		}

		// Building the first view writes a single interface file.
		assertTrue(builder.build(schema, (View) schema.getViews().get(0), "gen", relative, log));
		assertEquals(1, builder.getNumberFilesGenerated());
		File view = new File(dir, "CUSTOMER_VIEW.java");
		assertTrue(Files.readString(view.toPath()).contains("public interface CUSTOMER_VIEW"));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// javac returns 0 on success; its diagnostics go to err and become the failure message.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, err, err, "-d", dir.getPath(), view.getPath()), err.toString());
	}

	@Test
	public void renderersMainsPrintTheirClasses() throws Exception {
		Class[] renderers = {
			com.quaterio.db.objects.BaseManagerClassRenderer.class,
			com.quaterio.db.objects.BaseRecordClassRenderer.class,
			com.quaterio.db.objects.ViewInterfaceRenderer.class,
			HibernateBaseRecordClassRenderer.class,
			HibernateManagerClassRenderer.class,
			HibernateRecordClassRenderer.class,
			HibernateViewInterfaceRenderer.class };
		PrintStream out = System.out;
		try {
			for(int i = 0; i < renderers.length; i++) {
				ByteArrayOutputStream printed = new ByteArrayOutputStream();
				System.setOut(new PrintStream(printed));
				// The null receiver fits a static main, and the cast to Object passes the empty
				// array as the one argument instead of spreading it as varargs.
				renderers[i].getMethod("main", String[].class).invoke(null, (Object) new String[0]);
				String source = printed.toString();
				assertTrue(source.contains("public class Po") || source.contains("public interface StinkySummaryView"), renderers[i].getName());
				// The sample table has no primary key, so its first field is at index 0.
				assertTrue(!source.contains("I_SHIP_TO_COUNTRY_ID") || source.contains("I_SHIP_TO_COUNTRY_ID = 0;"), renderers[i].getName());
			}
		} finally {
			// Restores standard output and removes any mapping file a renderer's main wrote at the
			// root.
			System.setOut(out);
			new File("/PoBase.hbm.xml").delete();
		}
	}
}
