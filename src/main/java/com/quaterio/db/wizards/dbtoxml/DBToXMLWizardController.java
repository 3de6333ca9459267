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
	/**
	 * Whether the last finish() wrote the file; isWizardValid keeps the wizard open when it did not.
	 */
	private boolean exported = true;
	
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
	 * Reads both steps' selections and runs the export. A failure is printed and keeps the wizard
	 * open through isWizardValid.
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
			exported = dbToXML.execute();
		}
		catch( Exception x ) {
			x.printStackTrace();
			exported = false;
		}
		
	}
	
	public boolean isWizardValid()
	{
		setInvalidReason( "Export failed." );
		return exported;
	}
	
	public void hidingStep( WizardStep step )
	{
		if( getLastAction() == ACTION_FINISH || getLastAction() == ACTION_NEXT ) {
		}
	}
	
	public void showingStep( WizardStep step )
	{
	}
}
