/*
 * Loads rows from a delimited text file into one database table by building and running one INSERT
 * statement per record. execute first asks the table for its column types through a SELECT, either
 * over all columns or over the names taken from the file's first row. It then reads the file
 * record by record with getNextRowValues and turns each record into an INSERT with
 * createInsertStatement. Delimiter and boolean settings must be set before execute, which also
 * sets useColumnNames and headerFieldNames for createInsertStatement to read. A ProgressMonitor
 * shows progress when a parent component is set, and the Database is closed when execute ends.
 */
package com.quaterio.db;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ProgressMonitor;

public class TextImport implements Runnable {

	private Database database;
	private String tableName;
	private String srcFilename;

	private boolean firstRowHeader = false;
	/**
	 * Column names read from the first row by execute; stays null without a header row, in which
	 * case the INSERT lists no columns.
	 */
	private List headerFieldNames;

	/**
	 * When true, BIT and BOOLEAN columns receive 1 or 0 instead of the words true or false.
	 */
	private boolean useIntBoolean = true;

	private char fieldDelimiter = ',';
	private char textDelimiter = '"';
	/**
	 * Lines come from BufferedReader.readLine, which already strips line breaks, so this character
	 * only matters when it appears inside a line.
	 */
	private char recordDelimiter = '\n';
	private boolean useTextDelimiter = true;

	/**
	 * Written to only by showProgress, and only while showConsoleProgress is set, so it must be
	 * set before console progress is turned on.
	 */
	protected PrintStream logPrintStream = null;
	private Component parentComponent;
	private ProgressMonitor pm = null;

	boolean showGUIProgress = true;
	boolean showConsoleProgress = false;
	/**
	 * Copied from firstRowHeader at the start of execute; createInsertStatement reads it to decide
	 * whether to list column names.
	 */
	private boolean useColumnNames;
	/**
	 * Running count of characters read, line terminators excluded, fed to the progress monitor
	 * whose maximum is the file length in bytes.
	 */
	private int readCount;

	public TextImport(Database database, String inputFilename, String tableName) {
		this.database = database;
		this.srcFilename = inputFilename;
		setTableName(tableName);
	}

	/**
	 * Opens its own reader on the source file, parses only the first record and closes the reader,
	 * so the main import pass still starts at the top of the file. Returns an empty list when the
	 * reader reports nothing ready.
	 */
	public List getHeaderValues() throws IOException {
		List values = new ArrayList();
		
		BufferedReader fileReader = new BufferedReader(new FileReader(
				srcFilename));

		if (fileReader.ready()) {
			values = getNextRowValues(fileReader);
		}

		fileReader.close();

		return values;

	}

	/**
	 * Joins the items with commas, with no spaces or quoting, e.g. [ID, NAME] gives ID,NAME; used
	 * for both the type query and the INSERT column list.
	 */
	private String getHeaderString(List fields) {
		String str = "";
		boolean firstField = true;
    for (Iterator itr = fields.iterator(); itr.hasNext();) {
    	if (!firstField) str += ",";
      str += itr.next();
			firstField = false;
    }
    return str;
	}

	/**
	 * Parses one record into its field values. A record is normally one line, but while a text
	 * delimiter is open the loop keeps reading lines and joins them with a newline, so a quoted
	 * value may span lines. A line with n unquoted field delimiters yields n+1 values, and an
	 * empty line yields one empty value.
	 */
	private List getNextRowValues(BufferedReader fileReader) throws IOException {
		if (fileReader == null) {
			throw new IllegalArgumentException("BufferedReader cannot == null");
		}

		//Row List
		List values = new ArrayList();

		String currentLine = "";
		String currentValue = "";
		boolean inTextArea = false;
		boolean firstRead = true;

		// Runs at least once, then again only while a quoted value is still open at the end of a
		// line.
		while (firstRead || inTextArea) {
			if (!firstRead) {
				currentValue += "\n";
			}
			
			currentLine = readLine(fileReader);
			firstRead = false;
			// End of file: a text area never closed ends here
			if (currentLine == null) {
				break;
			}
			
			for (int i = 0; i < currentLine.length(); i++) {
				char c = currentLine.charAt(i);

				if (c == fieldDelimiter) {

					if (!inTextArea) {
						//New field reached, save the currentValue first
						values.add(currentValue);
						currentValue = "";
					} else {
						//Add a delimiter to the field
						currentValue += c;
					}

				} else if (useTextDelimiter && c == textDelimiter) {

					// Inside quotes, a text delimiter followed by a character that is not a field
					// delimiter is kept as data; one at line end or before a field delimiter
					// closes the quoted area. With the defaults, the line "a""b",x gives the
					// values a"b and x.
					if (inTextArea
							&& (i + 1 < currentLine.length() && 
								 currentLine.charAt(i + 1) != fieldDelimiter)) {
						currentValue += c;
						// A doubled text delimiter stands for one
						if (currentLine.charAt(i + 1) == textDelimiter) {
							i++;
						}
					} else {
						// Opens quotes outside a text area, or closes them at line end or before a
						// field delimiter; the delimiter itself is never stored.
						inTextArea = !inTextArea;
					}

				} else if (c == recordDelimiter) {

					if (inTextArea) {
						currentValue += c;
					}
				} else {
					currentValue += c;
				}

			}
		}
		// The last field has no delimiter after it, so it is added here; if the file ended before
		// any line was read, this yields a single empty value.
		values.add(currentValue);

		return values;
	}

	public static void main(String[] args) {
		Database db = new Database("org.hsqldb.jdbcDriver",
				"jdbc:hsqldb:/c:/dev/db/test", "sa", "");
		TextImport ti = new TextImport(db, "c:/testdb.txt", "A");
		try {
			ti.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for running the import on its own thread; exceptions are printed because run
	 * cannot declare them.
	 */
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the whole import; firstRowHeader, the delimiters and parentComponent must be set before
	 * this call. Any row whose value count differs from the table's column count stops the import
	 * with IllegalStateException.
	 */
	public void execute() throws IOException, SQLException {
		BufferedReader fileReader = null;
		readCount = 0;
		try {

			useColumnNames = isFirstRowHeader();
			
			//Get the column types
			//SELECT COLUMN1, TEST FROM TABLE
			String columnTypeQuery = "";
			// With a header row the query selects the named columns in file order, so columnTypes
			// lines up with the values by position; without one it selects every column in table
			// order, which the file's fields must follow.
			if (useColumnNames) {
				headerFieldNames = getHeaderValues();
				columnTypeQuery = "SELECT "
					+ getHeaderString(headerFieldNames) + " FROM " + tableName
					+ "";
			} else {
				columnTypeQuery = "SELECT * FROM " + tableName + "";
			}
			
			ResultSet rs = database.executeQuery(columnTypeQuery);

			ResultSetMetaData rsMD = rs.getMetaData();

			// Holds java.sql.Types codes indexed from 0, while the metadata is indexed from 1.
			int[] columnTypes = new int[rsMD.getColumnCount()];

			for (int i = 0; i < columnTypes.length; i++) {
				columnTypes[i] = rsMD.getColumnType(i + 1);
			}
			
			File file = new File(srcFilename);
			
			fileReader = new BufferedReader(new FileReader(
					srcFilename));
										
			int filesize = (int)file.length();
			
			// The monitor is only created for a non-empty file with a parent component.
			if ((parentComponent != null)&&(filesize > 0)) {
				pm = new ProgressMonitor(parentComponent,
						"Importing", "", 0, filesize);
				
				// Makes the monitor pop up at once instead of after its default delay.
				pm.setMillisToPopup(0);
			}
			
			boolean alreadySkippedHeaderRow = false;
			// The header row, when present, is read once and discarded before the first data row.
			while (fileReader.ready()) {

				//If we have the first row as a header and we
				//haven't already removed the header row
				//remove the first row
				if (useColumnNames && !alreadySkippedHeaderRow) {
					//Ignore the first header row
					alreadySkippedHeaderRow = true;
					
					//skip to the next line
					getNextRowValues(fileReader);
					
					//A file holding only the header row has nothing to import
					if (!fileReader.ready()) {
						break;
					}
				}
				
				//Get the row values
				List values = getNextRowValues(fileReader);
				
				// The value count must equal the column count exactly, since values are matched to
				// columnTypes by position.
				if (values.size() > columnTypes.length) {
					throw new IllegalStateException(
							"Illegal State: There are more import values than there are columns in the table.");
				}
				if (values.size() < columnTypes.length) {
					throw new IllegalStateException(
							"Illegal State: There are more columns in the table then there are values given.");
				}

				String insertStatement = createInsertStatement(tableName, headerFieldNames,
						columnTypes, values);

				System.out.println("Executing statement: ["
						+ insertStatement + "]");
				
				database.execute(insertStatement);

			}

		} catch (SQLException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// Closes the Database after every run, success or failure, before the file reader.
				database.close();
				if (fileReader != null) {
					fileReader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Dismisses the progress dialog whatever the outcome.
			if (pm != null) {
				pm.close();	
			}
			
		}
	}

	/**
	 * Wraps readLine to advance readCount and the monitor; returns null at end of file like
	 * BufferedReader.
	 */
	private String readLine(BufferedReader fileReader) throws IOException {
		String readLine = fileReader.readLine();
		if (readLine == null) {
			return null;
		}
		readCount += readLine.length();
		if (pm != null) {
			pm.setProgress(readCount);
		}
		return readLine;
	}

	/**
	 * Builds the INSERT as literal SQL text, one value per column type: character, date and time
	 * values are quoted, BIT and BOOLEAN values follow useIntBoolean, and every other type goes
	 * through toLiteral.
	 */
	private String createInsertStatement(String tableName, List fieldNames,
			int[] fieldTypes, List values) {
		String insert = "INSERT INTO " + tableName;

		if (useColumnNames) {
			//Add field names to the statement
			insert += " (" + getHeaderString(fieldNames) + ") ";
		}

		insert += " VALUES (";

		String insertValues = "";
		for (int i = 0; i < values.size(); i++) {
			String value = (String) values.get(i);
			int fieldType = fieldTypes[i];

			if (i != 0)
				insertValues += ", ";

			switch (fieldType) {
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				String boolValue = value;
				// Here 1 and 0 pass through; any other text becomes 1 only if it reads true
				// ignoring case, so yes or Y gives 0.
				if (useIntBoolean) {
					if ((boolValue.equals("1")) || (boolValue.equals("0"))) {
						//If the value is already 1 or 0, then add it as is
						insertValues += boolValue;
					} else {
						boolean isTrue = Boolean.valueOf(boolValue)
								.booleanValue();
						if (isTrue) {
							insertValues += "1";
						} else {
							insertValues += "0";
						}
					}
				} else {
					// Without int booleans, true or false in any case is written unquoted; other
					// text goes to toLiteral, so 1 stays 1 and T becomes 'T'.
					if (boolValue != null
							&& (boolValue.equalsIgnoreCase("true") || boolValue
									.equalsIgnoreCase("false"))) {
						insertValues += boolValue;
					} else {
						insertValues += toLiteral(boolValue);
					}
				}
				break;
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.LONGVARCHAR:
			case 100:
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				// An empty field becomes the empty string '' rather than NULL.
				if (value == null) {
					insertValues += "NULL";
				} else {
					insertValues += "'" + fixSpecialCharacters(value) + "'";
				}
				break;
			default:
				insertValues += toLiteral(value);
			}//switch
		}//for

		insert += insertValues + ")";

		return insert;
	}

	/**
	 * Turns a field into an unquoted number, NULL or a quoted string. The word NULL in any case,
	 * after trimming, becomes SQL NULL; anything BigDecimal parses is written trimmed, so " 42 "
	 * gives 42 and 1e3 stays 1e3; the rest is quoted with its original spaces kept.
	 */
	private String toLiteral(String value) {
		if (value == null || value.trim().equalsIgnoreCase("NULL")) {
			return "NULL";
		}
		String trimmed = value.trim();
		try {
			new BigDecimal(trimmed);
			return trimmed;
		} catch (NumberFormatException e) {
			return "'" + fixSpecialCharacters(value) + "'";
		}
	}

	/**
	 * Doubles every single quote so the value can sit inside a SQL string literal, e.g. it's
	 * becomes it''s.
	 */
	private String fixSpecialCharacters(String value) {

		int length = value.length();
				
		StringBuffer newValue = new StringBuffer(length);

		for (int i = 0; i < length; i++) {
			char myChar = value.charAt(i);
			if (myChar == '\'') {
				newValue.append("'");
			}
			newValue.append(myChar);
		}
		return newValue.toString();
	}

	/**
	 * Prints each value in brackets on one line to standard output.
	 */
	private void showRowValues(List values) {
		for (Iterator itr = values.iterator(); itr.hasNext();) {
			Object item = itr.next();
			System.out.print("[" + item + "]");
		}
		System.out.println("");
	}

	private void showProgress(String text, boolean newLine) {
		if (showConsoleProgress) {
			if (newLine) {
				logPrintStream.println(text);	
			} else {
				logPrintStream.print(text);
			}
		}
	}

	
	public boolean isFirstRowHeader() {
		return firstRowHeader;
	}

	public void setFirstRowHeader(boolean firstRowHeader) {
		this.firstRowHeader = firstRowHeader;
	}

	public char getFieldDelimiter() {
		return fieldDelimiter;
	}

	public void setFieldDelimiter(char fieldDelimiter) {
		this.fieldDelimiter = fieldDelimiter;
	}

	public char getTextDelimiter() {
		return textDelimiter;
	}

	public void setTextDelimiter(char textDelimiter) {
		this.textDelimiter = textDelimiter;
	}

	public char getRecordDelimiter() {
		return recordDelimiter;
	}

	public void setRecordDelimiter(char recordDelimiter) {
		this.recordDelimiter = recordDelimiter;
	}

	public boolean isUseTextDelimiter() {
		return useTextDelimiter;
	}

	public void setUseTextDelimiter(boolean useTextDelimiter) {
		this.useTextDelimiter = useTextDelimiter;
	}

	public boolean isUseIntBoolean() {
		return useIntBoolean;
	}

	public void setUseIntBoolean(boolean useIntBoolean) {
		this.useIntBoolean = useIntBoolean;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isShowGUIProgress() {
		return showGUIProgress;
	}

	public void setShowGUIProgress(boolean showGUIProgress) {
		this.showGUIProgress = showGUIProgress;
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

	
	public PrintStream getLogPrintStream() {
		return logPrintStream;
	}

	
	public void setLogPrintStream(PrintStream logPrintStream) {
		this.logPrintStream = logPrintStream;
	}

}
