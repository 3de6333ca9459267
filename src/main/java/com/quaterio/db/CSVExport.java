/*
 * Writes the rows of a SQL query to a CSV file, one line per row ending in CRLF, with an optional
 * header line of quoted column names. The no-argument execute() builds a SELECT on the table name
 * and hands it to execute(String), and run() calls execute() so an export can run on its own
 * thread. Each value is written according to its JDBC column type: text and date/time values are
 * quoted, booleans can be turned into 1 or 0, and other types are written as-is. Every
 * execute(String) call closes the Database when it ends, whether it succeeds or throws.
 */
package com.quaterio.db;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import javax.swing.JFrame;

public class CSVExport implements Runnable	{
	
	/**
	 * Values for tableSource; setXmlSchemaFilename switches between them.
	 */
	public static final int TABLE_SOURCE_DEFAULT = 10, TABLE_SOURCE_XMLSCHEMA = 20;
	
	protected PrintStream logPrintStream = null;
	
	private Component parentComponent;
	private Database database;
	private String tableName;
	private String query;
	private String filename;
	private boolean useColumnNames = true;
	private int tableSource = TABLE_SOURCE_DEFAULT;
	private String databaseVendor;
	
	private String xmlSchemaFilename;
	
	private boolean showGUIProgress = true;
	private boolean showConsoleProgress = false;
	
	private JFrame tempFrame = null;
	
	private boolean useIntBoolean = true;
	
	/**
	 * Leaves the table name empty, so execute() needs setTableName first; otherwise callers pass
	 * their own query to execute(String).
	 */
	public CSVExport(Database database, String outputFilename)	{
		this(database, "", outputFilename);
	}
	
	public CSVExport(Database database, String tableName, String outputFilename)	{
		this.database = database;
		this.tableName = tableName;
		this.filename = outputFilename;
		
		// Creates the JFrame that execute(String) disposes after a successful export.
		setShowGUIProgress(true);
		
		// Defaults
		if(logPrintStream == null)	{
			logPrintStream = System.out;
		}
	}
	
	public boolean execute() throws Exception	{
		// The table name is joined in as written, so "orders" gives SELECT * FROM orders.
		String query = "SELECT * FROM " + tableName;
		boolean success = execute(query);
				
		return success;
	}
	
	public boolean execute(String query) throws Exception	{
		if(database == null)	{
			throw new UnsupportedOperationException("Database == null.  Database must be specified");
		}
		if(filename == null || filename.equals(""))	{
			throw new UnsupportedOperationException("filename == null.  Output filename must be specified");
		}

		
		PrintStream filePS = null;
		try	{
			// FileOutputStream replaces any existing content of the file.
			filePS = new PrintStream(new FileOutputStream(filename));
			
			ResultSet results = database.executeQuery(query);
			ResultSetMetaData metaData = results.getMetaData();
			
			int columnCount = metaData.getColumnCount();
			String columns[] = null;
			if(useColumnNames == true)	{
				columns = new String[columnCount];
				
				for(int i = 0; i < columnCount; i++)	{
					// JDBC column indexes start at 1, hence i+1.
					columns[i] = metaData.getColumnName(i+1);
				}
			}
			
			// Types are read once here rather than once for every row.
			int columnTypes[] = new int[columnCount];
			for(int i = 0; i < columnCount; i++)	{
				columnTypes[i] = metaData.getColumnType(i+1);
			}
			
			// Print out the column names
			String columnNamesOutput = "";
			if(useColumnNames == true)	{
				for(int i = 0; i < columns.length; i++)	{
					if(i != 0)	{
						columnNamesOutput += ",";
					}
					
					// Column names id and name give the header "id","name".
					columnNamesOutput += "\"" + columns[i] + "\"";
				}
				
				filePS.print(columnNamesOutput + "\r\n");
			}
			
			while(results.next())	{
				String rowData = "";
				for(int i = 0; i < columnCount; i++)	{
					if(i != 0)	{
						rowData += ",";
					}
					
					// Text and date/time columns go through the quoting branch, BIT and BOOLEAN
					// through the boolean branch, and every other type is written unquoted.
					switch(columnTypes[i])	{
						case Types.CHAR:
						case Types.VARCHAR:
						case Types.LONGVARCHAR:
						case Types.TIMESTAMP:
						case Types.DATE:
						case Types.TIME:
						case 100: // vendor-specific type code, quoted like text
							String value = results.getString(i+1);
							
							if(value == null)	{
								// A SQL NULL is written unquoted, so it differs from the text
								// "NULL", which is written with quotes.
								rowData += "NULL";
							}
							else	{
								rowData += "\"" + fixSpecialCharacters(value) + "\"";
							}
							break;
						case Types.BIT:
						case Types.BOOLEAN:
							String boolValue = results.getString(i+1);
							// A SQL NULL is written as the text null, as in the default branch.
							if(useIntBoolean == true && boolValue != null)	{
								if(boolValue.equals("1") || boolValue.equals("0"))	{
									rowData += boolValue;
								}
								else	{
									// Boolean(String) is true only for "true" in any letter case,
									// so "TRUE" becomes 1 and "false" becomes 0.
									boolean isTrue = new Boolean(boolValue).booleanValue();
									
									
									if(isTrue)	{
										rowData += "1";
									}
									else	{
										rowData += "0";
									}
								}
							}
							else	{
								rowData += boolValue;
							}
							break;
						default:
							// Numbers and other types are written as getString returns them; a SQL
							// NULL is joined in as the text null.
							rowData += results.getString(i+1);
							break;
					}
				}
				
				rowData += "\r\n";
				
				filePS.print(rowData);
			}
			
			// The stream is closed again in finally; a second close of a PrintStream has no
			// effect.
			filePS.close();
			
			// The frame is disposed only when every row was written; a failure leaves it in place.
			if(tempFrame != null)	{
				tempFrame.dispose();
			}
		}
		catch(Exception e)	{
			// Rethrows the failure to the caller; the finally block still closes the file and the
			// database first.
			throw e;
		}
		finally	{
			// The file and the database are closed after every call, whether the export succeeded
			// or threw.
			if(filePS != null)	{
				filePS.close();
			}
			try	{
				if(database != null)	{
					database.close();
				}
			}
			catch(Exception e)	{
				e.printStackTrace();
			}
		}
		
				
		// Always returns true; a failure shows up as an exception instead.
		return true;
	}
	
	/**
	 * Returns the value with each double quote doubled, as CSV requires inside a quoted field.
	 */
	private String fixSpecialCharacters(String value)	{
		int length = value.length();
		
		StringBuffer newValue = new StringBuffer(length);
		
		for(int i = 0; i < length; i++)	{
			char myChar = value.charAt(i);
			
			// Each double quote is doubled, so say "hi" becomes say ""hi"". Other characters are
			// copied unchanged.
			if(myChar == '"')	{
				newValue.append("\"");
			}
			
			newValue.append(myChar);
		}
		
		return newValue.toString();
	}

	/**
	 * Runs the table export and prints any failure instead of passing it on, since run() cannot
	 * throw checked exceptions.
	 */
	public void run() {
		try	{
			execute();
		}
		catch(Exception e)	{
			e.printStackTrace();
		}
	}
	
	public String getFilename()	{
		return filename;
	}
	
	public void setFilename(String filename)	{
		this.filename = filename;
	}
	
	public boolean isUseColumnNames()	{
		return useColumnNames;
	}
	
	public void setUseColumnNames(boolean useColumnNames)	{
		this.useColumnNames = useColumnNames;
	}
	
	public int getTableSource()	{
		return tableSource;
	}
	
	public void setTableSource(int tableSource)	{
		this.tableSource = tableSource;
	}
	
	
	
	public String getDatabaseVendor()	{
		return databaseVendor;
	}
	
	public void setDatabaseVendor(String databaseVendor)	{
		this.databaseVendor = databaseVendor;
	}
	
	/**
	 * Specifies the filename of the xml schema.  Only useful if TABLE_SOURCE_XMLSCHEMA is specified.
	 * @param xmlSchemaFilename
	 */
	public void setXmlSchemaFilename(String xmlSchemaFilename)	{
		// A null or empty name sets the source back to TABLE_SOURCE_DEFAULT.
		if(xmlSchemaFilename != null && !xmlSchemaFilename.equals(""))	{
			setTableSource(TABLE_SOURCE_XMLSCHEMA);
		}
		else	{
			setTableSource(TABLE_SOURCE_DEFAULT);
		}
		
		this.xmlSchemaFilename = xmlSchemaFilename;
	}
	
	public String getXmlSchemaFilename()	{
		return xmlSchemaFilename;
	}
	
	public Component getParentComponent()	{
		return parentComponent;
	}
	
	public void setParentComponent(Component parentComponent)	{
		this.parentComponent = parentComponent;
	}
	
	public boolean isShowGUIProgress()	{
		return showGUIProgress;
	}
	
	public void setShowGUIProgress(boolean showGUIProgress)	{
		this.showGUIProgress = showGUIProgress;
		
		// Each call with true creates a new JFrame and replaces the stored one; the frame is not
		// shown here.
		if(showGUIProgress)	{
			try	{
			tempFrame = new JFrame();
			}
			catch(Exception e)	{
				System.out.println("Failed to create UI: " + e.getMessage());
			}
		}
	}
	
	public boolean isShowConsoleProgress()	{
		return showConsoleProgress;
	}
	
	public void setShowConsoleProgress(boolean showConsoleProgress)	{
		this.showConsoleProgress = showConsoleProgress;
	}
	
	public PrintStream getLogPrintStream()	{
		return logPrintStream;
	}
	
	public void setLogPrintStream(PrintStream logPrintStream)	{
		this.logPrintStream = logPrintStream;
	}
	
	public Database getDatabase()	{
		return this.database;
	}
	
	public void setDatabase(Database database)	{
		this.database = database;
	}
	
	/**
	 * When converting boolean values, some databases require all "true" values be inserted as "1", and all "false" values be inserted as "0".
	 * The value is cast to a boolean since most databases return true/false.  If the value is already 0 or 1, it is just returned as is.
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

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
}
