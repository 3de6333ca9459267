/*
 * Reads each table's primary key columns, imported foreign keys and columns from the JDBC metadata
 * into a schema element, with one table element per table and one field element per column. It
 * then pretty-prints the document with JDOM to the path given by setPathname. The database and
 * path must be set before execute, and any failure is logged and gives false.
 */
package com.quaterio.db;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitor;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Writes the tables of a database, with their fields, primary and foreign keys,
 * to an XML schema file
 * 
 *
 */
public class DBtoXML {

	protected PrintStream logPrintStream=System.out;

	private Component parentComponent;
	private Database database;
	private String pathname;
	private boolean showGUIProgress=true;

	public boolean execute() {
		ProgressMonitor pm=null;
		try {
			List tables=database.getTables();
			if(showGUIProgress&&parentComponent!=null) {
				pm=new ProgressMonitor(parentComponent,"Reading Database Schema","",0,tables.size());
				// A zero delay makes the monitor pop up at once instead of after its usual wait.
				pm.setMillisToPopup(0);
			}
			DatabaseMetaData metaData=database.getConnection().getMetaData();
			String catalog=database.getConnection().getCatalog();
			Element root=new Element("schema");
			for(int i=0; i<tables.size(); i++) {
				String tableName=(String)tables.get(i);
				Element tableElement=new Element("table");
				tableElement.setAttribute("name",tableName);

				// Primary key and foreign key columns
				List keys=new ArrayList();
				ResultSet rs=metaData.getPrimaryKeys(catalog,null,tableName);
				while(rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
				rs.close();
				// Maps each foreign key column to the table it references; a column that belongs
				// to more than one key keeps the last table read.
				Map foreignKeys=new HashMap();
				rs=metaData.getImportedKeys(catalog,null,tableName);
				while(rs.next()) {
					foreignKeys.put(rs.getString("FKCOLUMN_NAME"),rs.getString("PKTABLE_NAME"));
				}
				rs.close();

				rs=metaData.getColumns(catalog,null,tableName,"%");
				while(rs.next()) {
					String name=rs.getString("COLUMN_NAME");
					Element field=new Element("field");
					field.setAttribute("name",name);
					field.setAttribute("type",getTypeName(rs.getInt("DATA_TYPE"),rs.getString("TYPE_NAME")));
					// Size is written only when positive, so columns the driver reports as 0 get
					// no attribute.
					if(rs.getInt("COLUMN_SIZE")>0) {
						field.setAttribute("size",String.valueOf(rs.getInt("COLUMN_SIZE")));
					}
					// Only a definite NOT NULL is marked; nullable columns and those of unknown
					// nullability get no attribute.
					if(rs.getInt("NULLABLE")==DatabaseMetaData.columnNoNulls) {
						field.setAttribute("nullable","false");
					}
					String defaultValue=getDefaultValue(rs.getString("COLUMN_DEF"));
					// Auto-increment columns get no default even when the database reports one for
					// them.
					if(defaultValue!=null&&!"YES".equals(rs.getString("IS_AUTOINCREMENT"))) {
						field.setAttribute("default",defaultValue);
					}
					if(keys.contains(name)) {
						field.setAttribute("primaryKey","true");
					}
					if(foreignKeys.containsKey(name)) {
						field.setAttribute("foreignKeyTable",(String)foreignKeys.get(name));
						// Each foreign key column gets this same fixed type, whatever the key is.
						field.setAttribute("foreignKeyType","30");
					}
					tableElement.addContent(field);
				}
				rs.close();
				root.addContent(tableElement);
				if(pm!=null) {
					pm.setProgress(i+1);
				}
			}
			// The file is opened only after every table has been read, so a metadata failure
			// writes nothing.
			FileOutputStream out=new FileOutputStream(pathname);
			new XMLOutputter(Format.getPrettyFormat()).output(new Document(root),out);
			out.close();
		}
		catch(Exception e) {
			// Any exception ends here, whether from SQL, IO or a database or path that was never
			// set; the finally block still closes the monitor.
			logPrintStream.println("Failed to write XML schema ["+pathname+"]: "+e.getMessage());
			return false;
		}
		finally {
			if(pm!=null) {
				pm.close();
			}
		}
		return true;
	}

	/**
	 * The java.sql.Types name of the type, or the database's own name for a vendor type.
	 */
	private String getTypeName(int dataType,String typeName) {
		try {
			// A standard code gives its enum name, for example Types.VARCHAR (12) gives "VARCHAR";
			// a vendor code unknown to JDBCType throws, and the driver's own type name is used
			// instead.
			return JDBCType.valueOf(dataType).getName();
		}
		catch(IllegalArgumentException e) {
			return typeName;
		}
	}

	/**
	 * The default as a plain value: a quoted literal without its quotes (and without a cast
	 * after it), anything else as the database gives it; null for none.
	 */
	private String getDefaultValue(String columnDefault) {
		if(columnDefault==null) {
			return null;
		}
		String value=columnDefault.trim();
		if(value.toUpperCase().startsWith("DEFAULT ")) {
			value=value.substring(8).trim();
		}
		if(value.equalsIgnoreCase("NULL")) {
			return null;
		}
		if(value.startsWith("'")) {
			StringBuffer text=new StringBuffer();
			// Example: 'it''s'::text skips the opening quote, reads i and t, takes the doubled
			// quote as one quote, reads s and stops at the lone quote, so the cast is cut off and
			// the result is it's.
			for(int i=1; i<value.length(); i++) {
				char c=value.charAt(i);
				if(c=='\'') {
					if(i+1<value.length()&&value.charAt(i+1)=='\'') {
						i++;
					}
					else {
						break;
					}
				}
				text.append(c);
			}
			return text.toString();
		}
		return value;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	/**
	 * @param pathname the XML schema file to write
	 */
	public void setPathname(String pathname) {
		this.pathname = pathname;
	}

	public void setShowGUIProgress(boolean showGUIProgress) {
		this.showGUIProgress = showGUIProgress;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}
}
