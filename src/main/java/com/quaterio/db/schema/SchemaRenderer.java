/*
 * Turns an XML schema into one SQL script for a vendor named in a type mapping file.
 * executeRenderer first reads the vendor's section of the mapping file into types, identity and
 * identityRestart, then parses the schema file into dbSchema; the render methods depend on both,
 * so they run only after both reads succeed. The script is written to outputFile in a fixed order:
 * for each selected table its CREATE TABLE and INSERT rows, then the foreign keys of all selected
 * tables, then the selected views. Setters choose the files, the vendor, which sections are
 * written and which tables and views are included, and an optional parent component adds a Swing
 * progress monitor.
 */
package com.quaterio.db.schema;

import com.quaterio.db.DBManager;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitor;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 
 * Reads an XML schema and writes it as a SQL file for one database vendor, with the
 * types of that vendor from the mapping file
 * 
 *
 */
public class SchemaRenderer {

	/**
	 * Receives error messages and, when showConsoleProgress is set, the name of each table and
	 * view rendered.
	 */
	protected PrintStream logPrintStream=System.out;

	private Component parentComponent;
	private boolean showConsoleProgress=false;
	private String dbVendorName;
	private String schemaXMLFilename;
	private String outputFile;
	private boolean createSchema=true;
	private boolean createPostSchema=true;
	private boolean createInserts=true;
	/**
	 * Names of tables and views to render, matched ignoring case; null renders all of them and an
	 * empty array renders none.
	 */
	private String[] tablesToGenerate=null;
	private String[] viewsToGenerate=null;
	private String mappingFilename="dbmappings.xml";
	private DatabaseSchema dbSchema;

	/**
	 * Vendor type elements by upper-case schema type name
	 */
	private Map types;
	/**
	 * Column definition written in place of the type, default and NOT NULL for an identity column,
	 * taken from the sql attribute of the vendor's identity element.
	 */
	private String identity;
	/**
	 * Moves the identity past the insert rows' ids: {0} table, {1} column, {2} largest id; null when not needed
	 */
	private String identityRestart;

	public SchemaRenderer() {
	}

	/**
	 * Returns a renderer for the vendor, as named in the mapping file.
	 */
	public static SchemaRenderer getRenderer(String dbVendorName) {
		// Only the vendor is set; every other option keeps its default, such as the dbmappings.xml
		// mapping file.
		SchemaRenderer sr=new SchemaRenderer();
		sr.setDbVendorName(dbVendorName);
		return sr;
	}

	/**
	 * Reads the XML schema; a view takes the select of the vendor, or else the select without vendor.
	 * @return false if the file could not be read
	 */
	public boolean readXMLSchema(String filename,String dbVendor) {
		try {
			// A missing file, parse error or bad number lands in the catch below. dbSchema is
			// replaced only after the whole file is read, so a failure keeps the schema read
			// before.
			Element root=new SAXBuilder().build(new File(filename)).getRootElement();
			DatabaseSchema schema=new DatabaseSchema();
			Iterator itr=root.getChildren("table").iterator();
			while(itr.hasNext()) {
				Element tableElement=(Element)itr.next();
				Table table=new Table(tableElement.getAttributeValue("name"));
				Iterator fieldItr=tableElement.getChildren("field").iterator();
				while(fieldItr.hasNext()) {
					Element fieldElement=(Element)fieldItr.next();
					Field field=new Field(fieldElement.getAttributeValue("name"),fieldElement.getAttributeValue("type"));
					// Attribute defaults: size and foreignKeyType are 0 when absent, and a field
					// is nullable unless the attribute is exactly "false". It is a primary key or
					// last-modified field only when the attribute is exactly "true".
					field.setSize(Integer.parseInt(fieldElement.getAttributeValue("size","0")));
					field.setNullable(!"false".equals(fieldElement.getAttributeValue("nullable")));
					field.setDefaultValue(fieldElement.getAttributeValue("default"));
					field.setPrimaryKey("true".equals(fieldElement.getAttributeValue("primaryKey")));
					field.setLastModifiedField("true".equals(fieldElement.getAttributeValue("lastModified")));
					field.setForeignKeyTable(fieldElement.getAttributeValue("foreignKeyTable"));
					field.setForeignKeyType(Integer.parseInt(fieldElement.getAttributeValue("foreignKeyType","0")));
					table.addField(field);
				}
				Iterator insertItr=tableElement.getChildren("insert").iterator();
				while(insertItr.hasNext()) {
					Element insertElement=(Element)insertItr.next();
					// LinkedHashMap keeps the order of the value elements, which becomes the
					// column order of the generated INSERT.
					Map row=new LinkedHashMap();
					Iterator valueItr=insertElement.getChildren("value").iterator();
					while(valueItr.hasNext()) {
						Element valueElement=(Element)valueItr.next();
						row.put(valueElement.getAttributeValue("field"),valueElement.getText());
					}
					table.addInsert(row);
				}
				schema.addTable(table);
			}
			itr=root.getChildren("view").iterator();
			while(itr.hasNext()) {
				Element viewElement=(Element)itr.next();
				View view=new View(viewElement.getAttributeValue("name"));
				Iterator fieldItr=viewElement.getChildren("field").iterator();
				while(fieldItr.hasNext()) {
					Element fieldElement=(Element)fieldItr.next();
					view.addViewField(new ViewField(fieldElement.getAttributeValue("name"),fieldElement.getAttributeValue("type","")));
				}
				Iterator selectItr=viewElement.getChildren("select").iterator();
				while(selectItr.hasNext()) {
					Element selectElement=(Element)selectItr.next();
					String vendor=selectElement.getAttributeValue("vendor");
					// The first select without a vendor is a fallback, kept only while no select
					// is set yet. A select whose vendor matches ignoring case replaces it and ends
					// the search. With selects for no vendor and for oracle, and dbVendor
					// "Oracle", the oracle text wins.
					if(vendor==null&&view.getSelect()==null) {
						view.setSelect(selectElement.getTextTrim());
					}
					else if(vendor!=null&&vendor.equalsIgnoreCase(dbVendor)) {
						view.setSelect(selectElement.getTextTrim());
						break;
					}
				}
				schema.addView(view);
			}
			dbSchema=schema;
			return true;
		}
		catch(Exception e) {
			logPrintStream.println("Failed to read XML schema ["+filename+"]: "+e.getMessage());
			return false;
		}
	}

	/**
	 * Reads the vendor's types from the mapping file.
	 * @return false if the file could not be read or has no such vendor
	 */
	private boolean readMappings() {
		Document doc;
		try {
			doc=new SAXBuilder().build(new File(mappingFilename));
		}
		catch(Exception e) {
			logPrintStream.println("Failed to read mapping file ["+mappingFilename+"]: "+e.getMessage());
			return false;
		}
		Iterator itr=doc.getRootElement().getChildren("vendor").iterator();
		while(itr.hasNext()) {
			Element vendor=(Element)itr.next();
			// Vendor names match ignoring case, and the first matching vendor element is used.
			if(vendor.getAttributeValue("name").equalsIgnoreCase(dbVendorName)) {
				types=new HashMap();
				Iterator typeItr=vendor.getChildren("type").iterator();
				while(typeItr.hasNext()) {
					Element type=(Element)typeItr.next();
					// Keys are stored upper case so getSQLType finds a field's type whatever its
					// case in the schema.
					types.put(type.getAttributeValue("name").toUpperCase(),type);
				}
				identity=vendor.getChild("identity").getAttributeValue("sql");
				identityRestart=vendor.getChild("identity").getAttributeValue("restart");
				return true;
			}
		}
		logPrintStream.println("Unknown database vendor ["+dbVendorName+"] in mapping file ["+mappingFilename+"]");
		return false;
	}

	/**
	 * Writes the SQL file: tables, inserts, foreign keys, views, as chosen.
	 * @return false on failure, with the reason in the log
	 */
	public boolean executeRenderer() {
		// The mapping file is read first; if that fails, the schema file is not read at all.
		if(!readMappings()||!readXMLSchema(schemaXMLFilename,dbVendorName)) {
			return false;
		}
		ProgressMonitor pm=null;
		try {
			List tables=dbSchema.getTables();
			List views=dbSchema.getViews();
			if(parentComponent!=null) {
				// The monitor runs from 0 to the number of tables plus views and advances once per
				// rendered table and view.
				pm=new ProgressMonitor(parentComponent,"Rendering Database Schema","",0,tables.size()+views.size());
				pm.setMillisToPopup(0);
			}
			int completed=0;
			// FileOutputStream replaces any existing content of the output file.
			PrintStream ps=new PrintStream(new FileOutputStream(outputFile));
			Iterator itr=tables.iterator();
			while(itr.hasNext()) {
				Table table=(Table)itr.next();
				if(!isSelected(table.getName(),tablesToGenerate)) {
					continue;
				}
				if(showConsoleProgress) {
					logPrintStream.println("Table: "+table.getName());
				}
				// Each table's CREATE TABLE is followed directly by its inserts, before the next
				// table starts.
				if(createSchema) {
					ps.print(renderTable(table));
				}
				if(createInserts) {
					ps.print(renderInserts(table));
				}
				if(pm!=null) {
					pm.setProgress(++completed);
				}
			}
			// Foreign keys are written only after every selected table is created, so a key can
			// refer to a table that comes later in the schema.
			if(createPostSchema) {
				itr=tables.iterator();
				while(itr.hasNext()) {
					Table table=(Table)itr.next();
					if(isSelected(table.getName(),tablesToGenerate)) {
						ps.print(renderForeignKeys(table));
					}
				}
			}
			itr=views.iterator();
			while(itr.hasNext()) {
				View view=(View)itr.next();
				// Views are also gated by createPostSchema, so turning it off drops both the
				// foreign keys and the views.
				if(!createPostSchema||!isSelected(view.getName(),viewsToGenerate)) {
					continue;
				}
				if(showConsoleProgress) {
					logPrintStream.println("View: "+view.getName());
				}
				ps.print(renderView(view));
				if(pm!=null) {
					pm.setProgress(++completed);
				}
			}
			ps.close();
		}
		catch(Exception e) {
			logPrintStream.println("Failed to render schema to ["+outputFile+"]: "+e.getMessage());
			return false;
		}
		finally {
			// Closes the monitor on both the success and the failure path.
			if(pm!=null) {
				pm.close();
			}
		}
		return true;
	}

	/**
	 * A null list selects every name.
	 */
	private boolean isSelected(String name,String[] names) {
		if(names==null) {
			return true;
		}
		for(int i=0; i<names.length; i++) {
			if(names[i].equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An INTEGER primary key is the vendor's identity column
	 */
	private boolean isIdentity(Field field) {
		// getJavaType maps INTEGER, INT, SMALLINT and TINYINT to int, so a primary key of any of
		// these types counts as identity.
		return field.isPrimaryKey()&&field.getJavaType()==int.class;
	}

	private String renderTable(Table table) {
		StringBuffer sql=new StringBuffer();
		StringBuffer keys=new StringBuffer();
		sql.append("CREATE TABLE ").append(table.getName()).append(" (\n");
		Iterator itr=table.getFields().iterator();
		while(itr.hasNext()) {
			Field field=(Field)itr.next();
			sql.append("\t").append(field.getName()).append(" ");
			// An identity column gets only the vendor's identity text: no mapped type, default or
			// NOT NULL, and it is left out of the PRIMARY KEY clause.
			if(isIdentity(field)) {
				sql.append(identity);
			}
			else {
				sql.append(getSQLType(field));
				if(field.getDefaultValue()!=null) {
					sql.append(" DEFAULT ").append(formatValue(field,field.getDefaultValue()));
				}
				// Primary keys are always NOT NULL, whatever the nullable attribute says.
				if(!field.isNullable()||field.isPrimaryKey()) {
					sql.append(" NOT NULL");
				}
				if(field.isPrimaryKey()) {
					keys.append(keys.length()==0 ? "" : ", ").append(field.getName());
				}
			}
			// Every column but the last takes a comma, and so does the last when a PRIMARY KEY
			// clause follows. With an identity ID followed by NAME, NAME ends the list with no
			// comma because keys stays empty.
			if(itr.hasNext()||keys.length()>0) {
				sql.append(",");
			}
			sql.append("\n");
		}
		if(keys.length()>0) {
			sql.append("\tPRIMARY KEY (").append(keys).append(")\n");
		}
		sql.append(");\n\n");
		return sql.toString();
	}

	/**
	 * The vendor's type for the field; a type with a size in the mapping takes the field's size,
	 * or the mapping's when the field has none. Types not in the mapping are written as they are.
	 */
	private String getSQLType(Field field) {
		// With a mapping VARCHAR of size 255, a field of size 40 gives VARCHAR(40) and a field of
		// size 0 gives VARCHAR(255). A mapping type without a size attribute gets no parentheses.
		Element type=(Element)types.get(field.getType().toUpperCase());
		if(type==null) {
			return field.getType();
		}
		String sqlType=type.getAttributeValue("sql");
		String defaultSize=type.getAttributeValue("size");
		if(defaultSize!=null) {
			sqlType+="("+(field.getSize()>0 ? field.getSize() : Integer.parseInt(defaultSize))+")";
		}
		return sqlType;
	}

	/**
	 * Text and dates given as digits are quoted; booleans are written as 1 or 0, "1" and "0" as they
	 * are and other text parsed with Boolean; other values are written as they are.
	 */
	private String formatValue(Field field,String value) {
		Class javaType=(field==null) ? String.class : field.getJavaType();
		// A null field, meaning an insert column not in the table, is treated as text. A date
		// value starting with a digit is quoted, while one starting with a letter, such as a
		// function name, is written unquoted.
		if(javaType==String.class||(javaType==Date.class&&value.length()>0&&Character.isDigit(value.charAt(0)))) {
			return DBManager.formatString(value);
		}
		// A boolean given as "true" or "false" goes through Boolean.valueOf; any other text
		// besides "1" and "0" becomes false.
		if(javaType==boolean.class&&!value.equals("1")&&!value.equals("0")) {
			return DBManager.formatBoolean(Boolean.valueOf(value));
		}
		return value;
	}

	private String renderInserts(Table table) {
		StringBuffer sql=new StringBuffer();
		Field identityField=null;
		int lastId=0;
		Iterator itr=table.getInserts().iterator();
		while(itr.hasNext()) {
			Map row=(Map)itr.next();
			StringBuffer names=new StringBuffer();
			StringBuffer values=new StringBuffer();
			Iterator fieldItr=row.keySet().iterator();
			while(fieldItr.hasNext()) {
				String name=(String)fieldItr.next();
				Field field=table.getField(name);
				if(field!=null&&isIdentity(field)) {
					identityField=field;
					// Tracks the largest identity value over all rows, so ids 1, 2 and 5 leave
					// lastId at 5.
					lastId=Math.max(lastId,Integer.parseInt(((String)row.get(name)).trim()));
				}
				names.append(name);
				values.append(formatValue(field,(String)row.get(name)));
				if(fieldItr.hasNext()) {
					names.append(", ");
					values.append(", ");
				}
			}
			sql.append("INSERT INTO ").append(table.getName()).append(" (").append(names).append(") VALUES (").append(values).append(");\n");
		}
		if(identityField!=null&&identityRestart!=null) {
			// The id is passed as a String so MessageFormat does not apply number grouping. For
			// table PO with column ID and lastId 5, the placeholders become PO, ID and 5.
			sql.append(MessageFormat.format(identityRestart,new Object[] {table.getName(),identityField.getName(),String.valueOf(lastId)})).append(";\n");
		}
		// A blank line is added only when the table produced any statement.
		if(sql.length()>0) {
			sql.append("\n");
		}
		return sql.toString();
	}

	/**
	 * A foreign key refers to the primary key of its table.
	 */
	private String renderForeignKeys(Table table) {
		StringBuffer sql=new StringBuffer();
		Iterator itr=table.getFields().iterator();
		while(itr.hasNext()) {
			Field field=(Field)itr.next();
			// A null or empty foreignKeyTable means the field has no foreign key.
			if(field.getForeignKeyTable()==null||field.getForeignKeyTable().equals("")) {
				continue;
			}
			sql.append("ALTER TABLE ").append(table.getName()).append(" ADD FOREIGN KEY (").append(field.getName())
				.append(") REFERENCES ").append(field.getForeignKeyTable());
			// getTable matches ignoring case, and the first primary key column of the referenced
			// table is used. When that table is not in the schema, REFERENCES gets no column list.
			Table fkTable=dbSchema.getTable(field.getForeignKeyTable());
			if(fkTable!=null) {
				Iterator fkItr=fkTable.getFields().iterator();
				while(fkItr.hasNext()) {
					Field fkField=(Field)fkItr.next();
					if(fkField.isPrimaryKey()) {
						sql.append(" (").append(fkField.getName()).append(")");
						break;
					}
				}
			}
			sql.append(";\n\n");
		}
		return sql.toString();
	}

	private String renderView(View view) {
		StringBuffer sql=new StringBuffer();
		sql.append("CREATE VIEW ").append(view.getName());
		Iterator itr=view.getViewFields().iterator();
		// The column list in parentheses is written only when the view declares fields.
		if(itr.hasNext()) {
			sql.append(" (");
			while(itr.hasNext()) {
				sql.append(((ViewField)itr.next()).getName());
				if(itr.hasNext()) {
					sql.append(", ");
				}
			}
			sql.append(")");
		}
		// The select text is written as read from the schema, after surrounding whitespace is
		// trimmed.
		sql.append(" AS\n").append(view.getSelect()).append(";\n\n");
		return sql.toString();
	}

	/**
	 * @return the schema read last, or null
	 */
	public DatabaseSchema getDbSchema() {
		return dbSchema;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public void setShowConsoleProgress(boolean showConsoleProgress) {
		this.showConsoleProgress = showConsoleProgress;
	}

	public void setDbVendorName(String dbVendorName) {
		this.dbVendorName = dbVendorName;
	}

	public void setSchemaXMLFilename(String schemaXMLFilename) {
		this.schemaXMLFilename = schemaXMLFilename;
	}

	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public void setCreateSchema(boolean createSchema) {
		this.createSchema = createSchema;
	}

	public void setCreatePostSchema(boolean createPostSchema) {
		this.createPostSchema = createPostSchema;
	}

	public void setCreateInserts(boolean createInserts) {
		this.createInserts = createInserts;
	}

	public void setTablesToGenerate(String[] tablesToGenerate) {
		this.tablesToGenerate = tablesToGenerate;
	}

	public void setViewsToGenerate(String[] viewsToGenerate) {
		this.viewsToGenerate = viewsToGenerate;
	}

	/**
	 * @param mappingFilename the vendor type mapping file (Default dbmappings.xml)
	 */
	public void setMappingFilename(String mappingFilename) {
		this.mappingFilename = mappingFilename;
	}

	public void setLogPrintStream(PrintStream logPrintStream) {
		this.logPrintStream = logPrintStream;
	}
}
