package com.quaterio.db;

import java.awt.Component;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;

/**
 * 
 * Runs the statements of a SQL text file, in order, against a database
 * 
 *
 */
public class SchemaImport {

	protected PrintStream logPrintStream=System.out;

	private Component parentComponent;
	private Database database;
	private String filename;
	private boolean showConsoleProgress=false;
	private String lastErrorMessage;

	public SchemaImport(Database database,String sqlFilename) {
		this.database=database;
		this.filename=sqlFilename;
	}

	/**
	 * Runs every statement of the file; stops at the first one that fails.
	 * @return false if the file could not be read or a statement failed (see getLastErrorMessage)
	 */
	public boolean execute() throws SQLException {
		List statements;
		try {
			statements=readStatements();
		}
		catch(Exception e) {
			lastErrorMessage="Failed to read SQL file ["+filename+"]: "+e.getMessage();
			logPrintStream.println(lastErrorMessage);
			return false;
		}

		ProgressMonitor pm=null;
		if(parentComponent!=null) {
			pm=new ProgressMonitor(parentComponent,"Importing Database Schema","",0,statements.size());
			pm.setMillisToPopup(0);
		}
		try {
			for(int i=0; i<statements.size(); i++) {
				String sql=(String)statements.get(i);
				if(showConsoleProgress) {
					logPrintStream.println("Statement "+(i+1)+" of "+statements.size());
				}
				try {
					database.execute(sql);
				}
				catch(SQLException e) {
					lastErrorMessage="Failed to execute ["+sql+"]: "+e.getMessage();
					logPrintStream.println(lastErrorMessage);
					return false;
				}
				if(pm!=null) {
					pm.setProgress(i+1);
				}
			}
		}
		finally {
			if(pm!=null) {
				pm.close();
			}
			database.close();
		}
		return true;
	}

	/**
	 * Splits the file at semicolons that are not inside single quotes.
	 */
	private List readStatements() throws Exception {
		List statements=new ArrayList();
		StringBuffer sql=new StringBuffer();
		boolean inQuotes=false;
		Reader reader=new FileReader(filename);
		int c;
		while((c=reader.read())!=-1) {
			if(c=='\'') {
				inQuotes=!inQuotes;
			}
			if(c==';'&&!inQuotes) {
				if(sql.toString().trim().length()>0) {
					statements.add(sql.toString().trim());
				}
				sql=new StringBuffer();
			}
			else {
				sql.append((char)c);
			}
		}
		reader.close();
		if(sql.toString().trim().length()>0) {
			statements.add(sql.toString().trim());
		}
		return statements;
	}

	/**
	 * @return the message of the last failure, or null
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	public void setShowConsoleProgress(boolean showConsoleProgress) {
		this.showConsoleProgress = showConsoleProgress;
	}

	public void setLogPrintStream(PrintStream logPrintStream) {
		this.logPrintStream = logPrintStream;
	}
}
