/*
 * Creates a database schema from an XML schema file in two steps: a SchemaRenderer chosen by the
 * vendor name writes SQL to a temporary file, then a SchemaImport runs that file against a
 * Database. Connection details, vendor, schema path and generation flags come from setters or from
 * command-line options parsed in main, all before execute is called. execute builds the Database
 * from the connection settings only when none was supplied, removes the temporary file afterwards
 * and reports success as a boolean.
 */
package com.quaterio.db;

import com.quaterio.db.schema.SchemaRenderer;

import java.awt.Component;
import java.io.File;
import java.sql.SQLException;

import javax.swing.JFrame;

public class XMLtoDB {

	private Component parentComponent = null;

	/**
	 * Vendor name; selects the SchemaRenderer and is also passed to it as the vendor name. Must be
	 * non-empty for execute to do any work.
	 */
	private String dbType = "";

	private String xmlSchemaFilename = "";
	private String dbDriver = "";
	private String dbURL = "";
	private String dbUsername = "";
	private String dbPassword = "";

	/**
	 * Directory for the temporary SQL file; an empty value means the current working directory.
	 */
	private String dbTempPath = "";

	/**
	 * Used as given when set through setDatabase; otherwise built in execute from the four
	 * connection fields.
	 */
	private Database database = null;

	/**
	 * Passed to the renderer as given, null included.
	 */
	private String[] tablesToGenerate = null;
	private String[] viewsToGenerate = null;

	private boolean showGUIProgress = true;
	private boolean showConsoleProgress = false;

	private boolean createSchema = true;
	private boolean createPostSchema = true;

	private boolean includeInserts = true;

	/**
	 * Hidden frame made by setShowGUIProgress to parent the progress dialogs; disposed at the end
	 * of execute.
	 */
	private JFrame tempFrame = null;
	
	/**
	 * Passed to the renderer only when non-empty.
	 */
	private String mappingFilename = "";

	/**
	 * Turning GUI progress on here creates the hidden frame, so each new instance starts with that
	 * frame as its parent component.
	 */
	public XMLtoDB() {
		setShowGUIProgress(true);
	}

	/**
	 * Returns false when the vendor or schema path is missing, when rendering fails or when the
	 * import fails; SQLException can still come from building or using the Database.
	 */
	public boolean execute() throws SQLException {

		boolean success = true;

		if (database == null) {
			database = new Database(dbDriver, dbURL, dbUsername, dbPassword);
		}

		if (!dbType.equals("") && !xmlSchemaFilename.equals("")) {
			// The temporary file is always named temp.sql inside dbTempPath resolved to an
			// absolute path, so an empty path puts it in the working directory.
			String tempSchemaFilename = new File(new File(dbTempPath).getAbsolutePath(), "temp.sql").getPath();
			System.out.print("Creating database schema...");
						
			// All settings must reach the renderer before executeRenderer runs.
			SchemaRenderer sr = SchemaRenderer.getRenderer(dbType);
			sr.setParentComponent(parentComponent);
			sr.setShowConsoleProgress(showConsoleProgress);
			sr.setDbVendorName(dbType);
			sr.setSchemaXMLFilename(xmlSchemaFilename);
			sr.setOutputFile(tempSchemaFilename);
			sr.setCreateInserts(includeInserts);
			sr.setCreateSchema(createSchema);
			sr.setCreatePostSchema(createPostSchema);
			sr.setTablesToGenerate(tablesToGenerate);
			sr.setViewsToGenerate(viewsToGenerate);
			if (!mappingFilename.equals("")) {
				sr.setMappingFilename(mappingFilename);
			}
			
			success = sr.executeRenderer();

			if (success) {
				System.out.println("[OK]");
			} else {
				System.out.println("[FAILED]");
				// A failed render leaves no temporary file behind and skips the import.
				new File(tempSchemaFilename).delete();
			}

			if (success) {
				System.out.print("Importing database schema...");
				SchemaImport si = new SchemaImport(database, tempSchemaFilename);
				si.setShowConsoleProgress(showConsoleProgress);
				si.setParentComponent(parentComponent);

				// On a false result the import's last error message is printed.
				success = si.execute();

				if (success) {
					System.out.println("[OK]");
				} else {
					System.out.println("[FAILED]");
					System.out.println(si.getLastErrorMessage());
				}

				// The temporary file is removed whether the import succeeded or not.
				try {
					File tempFile = new File(tempSchemaFilename);
					tempFile.delete();
				} catch (Exception e) {
					System.out.println("Failed to remove temp file ["
							+ tempSchemaFilename + "]: " + e.getMessage());
				}
			}

		} else {
			System.out
					.println("Database Type and Path to XML Schema file must be specified");
			success = false;
		}

		// Releases the hidden frame, if one exists, once rendering and import are done.
		if (tempFrame != null)
			tempFrame.dispose();

		return success;
	}

	/**
	 * Needs at least four arguments, else prints usage and returns. Each option is one token with
	 * its value directly after the letter, e.g. -dHSQLDB or -gfalse; tokens not starting with a
	 * dash are ignored.
	 */
	public static void main(String[] args) {
		if (args.length < 4) {
			System.out.println("Usage: XMLtoDB [Options]");
			System.out.println("\t");
			System.out
					.println("\t-d Database Vendor (MySQL, HSQLDB, Firebird, Oracle, Postgresql, MSSQL, Sybase) (REQUIRED)");
			System.out
					.println("\t-x XML Schema File path (REQUIRED)");
			System.out
					.println("\t-v JDBC Driver name (JDBC jar must be in path) (REQUIRED)");
			System.out
					.println("\t-r JDBC Database URL (REQUIRED)");
			System.out.println("\t-u Database Username");
			System.out.println("\t-p Database Password");
			System.out.println("\t-w Output path");
			System.out.println("\t-g Show Progress (true/false) (Default true)");
			System.out.println("\t-c Show Console Progress (true/false) (Default false)");
			System.out
					.println("\t-i Include any inserts from XMLSchema (true/false) (Default true)");
			System.out.println("\t-m Mapping filename (Default ./[dbmappings.xml])");
			System.out.println("\t");
			System.out.println("");
			System.out
					.println("NOTE:  Make sure that your JDBC driver is in your classpath");

			return;

		}

		XMLtoDB xd = new XMLtoDB();

		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.charAt(0) == '-') {
				// Everything after the two-character flag is the value, so a value given as a
				// separate token would be skipped.
				String value = arg.substring(2);
				switch (arg.charAt(1)) {
				case 'v':
					xd.setDbDriver(value);
					break;
				case 'd':
					xd.setDbType(value);
					break;
				case 'x':
					xd.setXmlSchemaFilename(value);
					break;
				case 'r':
					xd.setDbURL(value);
					break;
				case 'u':
					xd.setDbUsername(value);
					break;
				case 'p':
					xd.setDbPassword(value);
					break;
				case 'w':
					xd.setDbTempPath(value);
					break;
				case 'g':
					// new Boolean is true only for true in any case, so any other text turns the
					// flag off.
					xd.setShowGUIProgress(new Boolean(value).booleanValue());
					break;
				case 'c':
					xd.setShowConsoleProgress(new Boolean(value)
							.booleanValue());
					break;
				case 'i':
					xd.setIncludeInserts(new Boolean(value).booleanValue());
					break;
				case 'm':
					xd.setMappingFilename(value);
					break;
				default:
					// Unknown flags are reported, but parsing goes on.
					System.out.println("Unknown parameter: " + arg.charAt(1));
					break;

				}
			}
		}

		xd.setIncludeInserts(xd.isIncludeInserts());

		try {
			xd.execute();
		} catch (Exception e) {
			// Failures are printed with the exception message only.
			System.out.println("XML to DB Failed: [" + e.getMessage() + "]");
		}

	}

	/**
	 * Returns whether to include inserts (if included in the XMLSchema)
	 */
	public boolean isIncludeInserts() {
		return includeInserts;
	}

	/**
	 * Sets whether to include inserts into the database (Default is true)
	 */
	public void setIncludeInserts(boolean includeInserts) {
		this.includeInserts = includeInserts;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbURL() {
		return dbURL;
	}

	public void setDbURL(String dbURL) {
		this.dbURL = dbURL;
	}

	public String getDbUsername() {
		return dbUsername;
	}

	public void setDbUsername(String dbUsername) {
		this.dbUsername = dbUsername;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbTempPath() {
		return dbTempPath;
	}

	public void setDbTempPath(String dbTempPath) {
		this.dbTempPath = dbTempPath;
	}

	public boolean isShowGUIProgress() {
		return showGUIProgress;
	}

	/**
	 * Turning progress on makes a new hidden frame and uses it as parent, replacing any component
	 * set before. Turning it off clears the parent only when it is that frame, so a caller's own
	 * component stays. The frame is kept either way and disposed by execute.
	 */
	public void setShowGUIProgress(boolean showProgress) {
		this.showGUIProgress = showProgress;
		if (showProgress) {
			try {
				tempFrame = new JFrame();
				parentComponent = tempFrame;
			} catch (Exception e) {
				System.out.println("Failed to create UI: " + e.getMessage());
			}
		} else if (parentComponent == tempFrame) {
			parentComponent = null;
		}
	}

	public boolean isShowConsoleProgress() {
		return showConsoleProgress;
	}

	public void setShowConsoleProgress(boolean showConsoleProgress) {
		this.showConsoleProgress = showConsoleProgress;
	}

	public Component getParentComponent() {
		return parentComponent;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public String getXmlSchemaFilename() {
		return xmlSchemaFilename;
	}

	public void setXmlSchemaFilename(String xmlSchemaFilename) {
		this.xmlSchemaFilename = xmlSchemaFilename;
	}

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public boolean isCreateSchema() {
		return createSchema;
	}

	public void setCreateSchema(boolean createSchema) {
		this.createSchema = createSchema;
	}

	public boolean isCreatePostSchema() {
		return createPostSchema;
	}

	public void setCreatePostSchema(boolean createPostSchema) {
		this.createPostSchema = createPostSchema;
	}

	public String[] getTablesToGenerate() {
		return tablesToGenerate;
	}

	public void setTablesToGenerate(String[] tablesToGenerate) {
		this.tablesToGenerate = tablesToGenerate;
	}

	public String[] getViewsToGenerate() {
		return viewsToGenerate;
	}

	public void setViewsToGenerate(String[] viewsToGenerate) {
		this.viewsToGenerate = viewsToGenerate;
	}

	public String getMappingFilename() {
		return mappingFilename;
	}

	public void setMappingFilename(String mappingFilename) {
		this.mappingFilename = mappingFilename;
	}
}
