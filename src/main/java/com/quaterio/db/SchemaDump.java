/*
 * Copies the rows of database tables into a text file as one SQL INSERT statement per row. It can
 * be run from the command line through main, or from code through the setters and execute (or run,
 * for use on a thread). execute first settles the table list: tables named in an XML schema file
 * that also exist in the database, a list set beforehand with setTables, or every table the
 * database reports. It then selects all rows of each table, formats every value by its JDBC column
 * type and writes the statements, updating a Swing progress monitor when a parent component is
 * set. The output stream and the database connection are closed when execute ends, whether it
 * succeeds or fails.
 */
package com.quaterio.db;

import com.quaterio.db.schema.SchemaRenderer;
import com.quaterio.db.schema.Table;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.ProgressMonitor;

/**
 * 
 * Dumps a database to a SQL text file
 * 
 *
 */
public class SchemaDump implements Runnable {
	
	/**
	 * Table-source codes checked by execute; any other value logs a warning and then behaves like
	 * TABLE_SOURCE_DEFAULT.
	 */
	public static final int TABLE_SOURCE_DEFAULT = 10;
	public static final int TABLE_SOURCE_XMLSCHEMA = 20;
	protected PrintStream logPrintStream=null;
	

	
	private Component parentComponent;
	private Database database;
	/**
	 * Names of the tables to dump, in output order; execute fills it only when it is null under
	 * the default source, and replaces it under the XML source.
	 */
	private List tables;
	private String filename;
	private boolean useColumnNames;
	private int tableSource=TABLE_SOURCE_DEFAULT;
	private String databaseVendor;
	private String xmlSchemaFilename;
	private boolean showGUIProgress=true;
	private boolean showConsoleProgress=false;
	/**
	 * Frame created by setShowGUIProgress and disposed at the end of an execute that completes
	 * without error.
	 */
	private JFrame tempFrame=null;
	/**
	 * When true, BIT and BOOLEAN values are written as 1 or 0 instead of the driver's text.
	 */
	private boolean useIntBoolean=true;
	

	
	public SchemaDump(Database database,String outputFilename) {
		this.database=database;
		this.filename=outputFilename;
		setShowGUIProgress(true);
		// The field starts null, so a new dump always logs to standard output until
		// setLogPrintStream replaces it.
		if(logPrintStream==null) {
			logPrintStream=System.out;
		}
	}
	
	
	public static void main(String[] args) {
		// With fewer than three arguments the usage text is printed and main returns without
		// dumping anything.
		if(args.length<3) {
			System.out.println("Utility to dump data from a database to a text file");
			System.out.println("Usage: SchemaDump [Options]");
			System.out.println("	");
			System.out.println("	-w Output filename (REQUIRED)");
			System.out.println("	-v JDBC Driver name (JDBC jar must be in path) (REQUIRED)");
			System.out.println("	-r JDBC Database URL (REQUIRED)");	
			System.out.println("	-x XMLSchema File path");
			System.out.println("	-u Database Username");
			System.out.println("	-p Database Password");
			System.out.println("	-n Include column names from Database (true/false) (Default false)");
			System.out.println("	");
			System.out.println("");
			System.out.println("NOTE:  Make sure that your JDBC driver is in your classpath");
			return;
		}

		
		String dbType="",schemaFile="",dbDriver="",dbURL="",dbUsername="",dbPassword="",outPath="";
			
		boolean showGUIProgress=true;
		boolean showConsoleProgress=false;
		boolean includeInserts=true;
		boolean columnNames=false;
		
	    // Each option is a dash, one letter and the value with no space between, e.g. -wdump.sql
	    // sets outPath to dump.sql; an argument not starting with a dash is ignored, and an empty
	    // argument makes charAt throw.
	    for (int i = 0; i < args.length; i++) {
	        String arg = args[i];
	        if (arg.charAt(0) == '-') {
	            String value = arg.substring(2);
	            switch (arg.charAt(1)) {
		            case 'c': showConsoleProgress = Boolean.parseBoolean(value);
		                      break;
		            case 'd': dbType = value;
		                      break;
		            case 'g': showGUIProgress = Boolean.parseBoolean(value);
		                      break;
		            case 'i': includeInserts = Boolean.parseBoolean(value);
		            break;
		            case 'n': columnNames = Boolean.parseBoolean(value);
		            break;
		            case 'p': dbPassword = value;
		                      break;
		            case 'r': dbURL = value;
		                      break;
		            case 'u': dbUsername = value;
				              break;
				    case 'v': dbDriver = value;
				              break;
					case 'w': outPath = value;
					          break;
					case 'x': schemaFile = value;
							  break;
		            default:  System.out.println("Unknown parameter: " + arg.charAt(1));
	            }
	        }
	    }			
	    // The schema file is passed as the constructor's output name, but setFilename below
	    // replaces it with the -w value before execute runs.
	    SchemaDump sd=new SchemaDump(new Database(dbDriver,dbURL,dbUsername,dbPassword),schemaFile);
	    sd.setShowGUIProgress(showGUIProgress);
	    sd.setShowConsoleProgress(showConsoleProgress);

		if((schemaFile!=null)&&(!schemaFile.equals(""))) {
			sd.setTableSource(SchemaDump.TABLE_SOURCE_XMLSCHEMA);
		}
		else {
			sd.setTableSource(SchemaDump.TABLE_SOURCE_DEFAULT);
		}
		// setXmlSchemaFilename chooses the table source again by the same non-empty test, so it
		// agrees with the choice just made.
		sd.setXmlSchemaFilename(schemaFile);

		sd.setFilename(outPath);
	    sd.setUseColumnNames(columnNames);
	    boolean success=sd.execute();
	    // Exit status 0 means execute returned true, and 1 means it caught an error.
	    System.exit(success ? 0 : 1);

	}	

	
	/**
	 * Reads the XML schema through SchemaRenderer with the given vendor and returns its table
	 * names in the order its table collection yields them.
	 */
	private List getXMLSchemaTableList(String filename,String dbVendor) {
		List tablesToImport=new ArrayList();
		SchemaRenderer sr=new com.quaterio.db.schema.SchemaRenderer();
		sr.readXMLSchema(filename,dbVendor);
		Iterator itr=sr.getDbSchema().getTables().iterator();
		while(itr.hasNext()) {
			Table table=(Table)itr.next();
			tablesToImport.add(table.getName());
		}
		return tablesToImport;
	}

	public boolean execute() {
		// These two checks run before the try block, so their exceptions reach the caller instead
		// of becoming a false return, and the database is not closed.
		if(database==null) {
			throw new UnsupportedOperationException("Database == null.  Database must be specified");				
		}		
		if((filename==null)||(filename.equals(""))) {
			throw new UnsupportedOperationException("filename == null.  Output filename must be specified");				
		}	
		PrintStream filePS=null;
		try {
			// The output file is created or truncated before the table list is built, so a later
			// failure can leave it empty or partly written.
			filePS = new PrintStream(new FileOutputStream(filename));
			switch(tableSource) {
			case TABLE_SOURCE_XMLSCHEMA:	
				if((this.xmlSchemaFilename==null)||(this.xmlSchemaFilename.equals(""))) {
					// Thrown inside the try, so it is caught below and execute returns false.
					throw new UnsupportedOperationException("XMLSchemaFilename was not specified");				
				}		
				
				tables=new ArrayList();
				List xmlTables = getXMLSchemaTableList(this.xmlSchemaFilename, this.databaseVendor);
				List dbTables=database.getTables();

				//Only include the tables in the XML that match the tables in the database
				Iterator itr=xmlTables.iterator();
				// Each XML name is kept, with its XML spelling and order, when a database table
				// matches it ignoring case; e.g. XML person matches database PERSON and is written
				// as person. A name listed twice in the XML is kept twice.
				while(itr.hasNext()) {
					String xmlTable=(String)itr.next();
					Iterator dbItr=dbTables.iterator();
					while(dbItr.hasNext()) {
						String dbTable=(String)dbItr.next();
						if(dbTable.toUpperCase().equals(xmlTable.toUpperCase())) {
							tables.add(xmlTable);
							break;
						}
					}
				}
					
					
				break;
			// No break: an unknown source logs the warning and falls into the default case.
			default:
				logPrintStream.println("WARNING: No Table Source specified.");
			case TABLE_SOURCE_DEFAULT:
				// A list set with setTables is kept; only a null list is filled with every
				// database table.
				if(tables==null) {
					tables = database.getTables();
				}
				break;
			}			
			
			
			
			int completedTables=0;

			
			ProgressMonitor pm=null;
			// The monitor counts tables, not rows, from 0 to the table count; without a parent
			// component no progress is shown.
			if(parentComponent!=null) {
				pm = new ProgressMonitor(parentComponent, "Creating Database Schema", "", 0, tables.size());
				pm.setMillisToPopup(0);
			}
			
			
			Iterator itr=tables.iterator();
			while(itr.hasNext()) {
				String tableName=(String)itr.next();

			    //Get all rows of the table
				String query="SELECT * FROM "+tableName;
			    // Table names go into the SQL text as given, without quoting.
			    ResultSet results=database.executeQuery(query);

			    //Get table column names and types
			    ResultSetMetaData metaData = results.getMetaData(); 
			    int columnCount = metaData.getColumnCount(); 
			    String[] columns = null;
			    // Column names are read only when they will be written into the statements.
			    if(useColumnNames) {
			    	columns=new String[columnCount];
			    	for (int i = 0; i < columnCount; i++) columns[i] = metaData.getColumnName(i+1);
				}
	 
			    int[] columnTypes = new int[columnCount];
				for (int i = 0; i < columnCount; i++) columnTypes[i] = metaData.getColumnType(i+1);
			    
				// The prefix is built once per table; for PERSON with columns ID and NAME it reads
				// INSERT INTO PERSON (ID, NAME) VALUES ( and without names the column list is left
				// out.
				String insert = "INSERT INTO "+tableName+" ";
				if(useColumnNames) {
					insert+="(";
					for (int i = 0; i<columns.length; i++) {
						if (i!=0) insert+=", ";
						insert+=columns[i];
					}
					insert+=")";
				}
				insert+=" VALUES (";
				
				// Each row gets its own statement, e.g. a row 7, Ann adds 7, 'Ann'); to the
				// prefix, and the file is flushed after every row.
				while(results.next()) {
					String insertValues="";
					for(int i=0; i<columnCount; i++) {
						if (i!=0) insertValues+=", ";
						switch (columnTypes[i]) {
						case Types.BIT:
						case Types.BOOLEAN:
							String boolValue=results.getString(i+1);
							// Text 1 or 0 is kept as is; any other text becomes 1 only when
							// Boolean parsing reads it as true in any letter case, so t or yes
							// become 0.
							if(useIntBoolean&&boolValue!=null) {
								if(boolValue.equals("1")||boolValue.equals("0")) {
									insertValues+=boolValue;									
								}
								else {
									boolean isTrue=new Boolean(boolValue).booleanValue();
									if(isTrue) {
										insertValues+="1";
									}
									else {
										insertValues+="0";
									}
								}
							}
							else {
								// Without integer booleans, or for a SQL NULL, the driver's text is
								// written unquoted as it is (null for a NULL).
								insertValues+=boolValue;
							}
							
							
							break;
						case Types.LONGVARCHAR:
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.DATE:
						case Types.TIME:
						case Types.TIMESTAMP:
						case 100:
							// Values of these types are quoted, with embedded quotes doubled, and
							// a SQL NULL is written as the bare word NULL.
							String value=results.getString(i+1);
							if(value==null) {
								insertValues+="NULL";
							}
							else {
								insertValues+="'"+fixSpecialCharacters(value)+"'";
							}
							break;
						default:
							// Other types use the driver's text unquoted; a SQL NULL becomes the
							// text null through string concatenation.
							insertValues+=results.getString(i+1);							
						}
					}
					insertValues+=");\n";
					filePS.print(insert+insertValues);
					filePS.flush();						
				}
				if(pm!=null) {
					// Progress advances only after all rows of a table are written.
					pm.setProgress(++completedTables);
				}
				// Two blank lines separate one table's statements from the next table's.
				filePS.print("\n\n");
				filePS.flush();
			}
			filePS.close();
			if(pm!=null) {
				pm.close();
			}
			if(tempFrame!=null) {
				tempFrame.dispose();
			}
		}
		catch(Exception e) {
			// Any failure after the checks stops the whole dump; tables already written stay in
			// the file.
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on success and failure alike, so the output stream and the database are closed
			// after every execute that passed the checks; closing the stream a second time has no
			// further effect.
			if(filePS!=null) filePS.close();
			//Close DB Connection
			try {
				if(database!=null) database.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * Converts special characters into SQL Friendly select characters
	 * @param value Value to be fixed
	 * @return Fixed String
	 */
	private String fixSpecialCharacters(String value) {
		int length=value.length();
		StringBuffer newValue=new StringBuffer(length);
		for(int i=0; i<length; i++) {
			char myChar=value.charAt(i);
			// Doubles each single quote so the value fits inside a SQL string literal, e.g.
			// O'Brien becomes O''Brien; other characters are copied unchanged.
			if(myChar=='\'') {
				newValue.append("'");
			}
			newValue.append(myChar);
		}
		return newValue.toString();
	}


	@Override
	public void run() {
		// The boolean result is dropped, so a caller running this on a thread sees failures only
		// through the printed stack trace.
		execute();
		
	}


	/**
	 * @return Returns the tables.
	 */
	public List getTables() {
		return tables;
	}


	/**
	 * @param tables The tables to set.
	 */
	public void setTables(List tables) {
		// A list set here makes the default source dump only those tables; the XML source replaces
		// it.
		this.tables = tables;
	}


	/**
	 * @return Returns the filename.
	 */
	public String getFilename() {
		return filename;
	}


	/**
	 * @param filename The filename to set.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}


	/**
	 * @return Returns the useColumnNames.
	 */
	public boolean isUseColumnNames() {
		return useColumnNames;
	}


	/**
	 * @param useColumnNames The useColumnNames to set.
	 */
	public void setUseColumnNames(boolean useColumnNames) {
		this.useColumnNames = useColumnNames;
	}


	/**
	 * @return Returns the tableSource.
	 */
	public int getTableSource() {
		return tableSource;
	}


	/**
	 * @param tableSource The tableSource to set.
	 */
	public void setTableSource(int tableSource) {
		this.tableSource = tableSource;
	}


	/**
	 * @return Returns the databaseVendor.
	 */
	public String getDatabaseVendor() {
		return databaseVendor;
	}


	/**
	 * @param databaseVendor The databaseVendor to set.
	 */
	public void setDatabaseVendor(String databaseVendor) {
		this.databaseVendor = databaseVendor;
	}


	/**
	 * @return Returns the xmlSchemaFilename.
	 */
	public String getXmlSchemaFilename() {
		return xmlSchemaFilename;
	}

	/**
	 * @param xmlSchemaFilename The xmlSchemaFilename to set.
	 */
	public void setXmlSchemaFilename(String xmlSchemaFilename) {
		// Also sets the table source: a non-empty name selects the XML source and anything else
		// the default, so call setTableSource afterwards to override it.
		if((xmlSchemaFilename!=null)&&(!xmlSchemaFilename.equals(""))) {
			setTableSource(SchemaDump.TABLE_SOURCE_XMLSCHEMA);
		}
		else {
			setTableSource(SchemaDump.TABLE_SOURCE_DEFAULT);
		}
		this.xmlSchemaFilename = xmlSchemaFilename;
	}


	/**
	 * @return the parentComponent
	 */
	public Component getParentComponent() {
		return parentComponent;
	}


	/**
	 * @param parentComponent the parentComponent to set
	 */
	public void setParentComponent(Component parentComponent) {
		// A non-null component makes execute show a progress monitor attached to it.
		this.parentComponent = parentComponent;
	}


	/**
	 * @return the showGUIProgress
	 */
	public boolean isShowGUIProgress() {
		return showGUIProgress;
	}


	/**
	 * @param showGUIProgress the showGUIProgress to set
	 */
	public void setShowGUIProgress(boolean showGUIProgress) {
		this.showGUIProgress = showGUIProgress;
		// Each true call creates a new, not yet visible frame; a failure to create it, such as
		// without a display, is printed and otherwise ignored.
		if(showGUIProgress) {
			try {
				tempFrame=new javax.swing.JFrame();
			}
			catch(Exception e) {
				System.out.println("Failed to create UI: "+e.getMessage());
			}
		}
	}


	/**
	 * @return the showConsoleProgress
	 */
	public boolean isShowConsoleProgress() {
		return showConsoleProgress;
	}


	/**
	 * @param showConsoleProgress the showConsoleProgress to set
	 */
	public void setShowConsoleProgress(boolean showConsoleProgress) {
		this.showConsoleProgress = showConsoleProgress;
	}


	/**
	 * @return the logPrintStream
	 */
	public PrintStream getLogPrintStream() {
		return logPrintStream;
	}


	/**
	 * @param logPrintStream the logPrintStream to set
	 */
	public void setLogPrintStream(PrintStream logPrintStream) {
		this.logPrintStream = logPrintStream;
	}


	/**
	 * @return the database
	 */
	public Database getDatabase() {
		return database;
	}


	/**
	 * @param database the database to set
	 */
	public void setDatabase(Database database) {
		this.database = database;
	}


	/**
	 * @return the useIntBoolean
	 */
	public boolean isUseIntBoolean() {
		return useIntBoolean;
	}


	/**
	 * @param useIntBoolean the useIntBoolean to set
	 */
	public void setUseIntBoolean(boolean useIntBoolean) {
		this.useIntBoolean = useIntBoolean;
	}

}
