package com.quaterio.db.wizards.dbtoxml;

import com.quaterio.components.wizard.WizardController;
import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.DBTools;
import com.quaterio.db.DBtoXML;

import java.awt.Component;

public class DBToXMLWizardController
	extends WizardController
{
	private Component parentComponent;
	/**
	 * Steps are kept in fields so finish() can read the user's choices from them.
	 */
	private DatabaseStep databaseStep = null;
	private FilenameStep filenameStep = null;
	
	public DBToXMLWizardController( Component parentComponent, DBTools dbTools )
	{
		this.parentComponent = parentComponent;
		
		// Create Steps
		databaseStep = new DatabaseStep( dbTools );
		filenameStep = new FilenameStep();
		
		// Set Steps
		addStep( databaseStep );
		addStep( filenameStep );
	}
	
	public String getWizardTitle()
	{
		return "Database to XML Schema Wizard";
	}
	
	public void cancel()
	{
	}
	
	/**
	 * Reads both steps' selections and runs the export. Any failure is only printed; the wizard is
	 * not told.
	 */
	public void finish()
	{
		try
		{
			// Export the selected database to the chosen XML file
			DBtoXML dbToXML = new DBtoXML();
			dbToXML.setDatabase( databaseStep.getSelectedDatabase() );
			dbToXML.setPathname( filenameStep.getSelectedFilename() );
			dbToXML.setShowGUIProgress( true );
			dbToXML.setParentComponent( parentComponent );
			dbToXML.execute();
		}
		catch( Exception x ) {
			x.printStackTrace();
		}
		
	}
	
	public void hidingStep( WizardStep step )
	{
		if( getLastAction() == 30 || getLastAction() == 20 ) {
		}
	}
	
	public void showingStep( WizardStep step )
	{
	}
}
