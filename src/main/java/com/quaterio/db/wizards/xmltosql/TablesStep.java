/*
 * Shows the schema's table names and view names in two side-by-side lists and hands the selected
 * names to the SchemaRenderer. onShow reads them from sr.getDbSchema(), so the schema must already
 * have been read into the renderer. Each showing refills the lists and selects every entry again.
 * isStepValid needs at least one selection across both lists, and onNext passes the selections on
 * as String arrays.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.schema.SchemaRenderer;
import com.quaterio.db.schema.Table;
import com.quaterio.db.schema.View;

import java.awt.GridLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Allows the user to choose the tables and views of the schema to render
 */
public class TablesStep
	extends WizardStep
{
	private SchemaRenderer sr;
	
	private JList tablesList;
	private JList viewsList;
	
	public TablesStep( SchemaRenderer sr )
	{
		this.sr = sr;
		initComponents();
	}
	
	private void initComponents()
	{
		tablesList = new JList();
		viewsList = new JList();
		
		// One row and two columns with 10 pixels between them: tables on the left, views on the
		// right.
		setLayout( new GridLayout( 1, 2, 10, 0 ) );
		
		JScrollPane scrollPane = new JScrollPane( tablesList );
		scrollPane.setBorder( BorderFactory.createTitledBorder( "Tables" ) );
		this.add( scrollPane );
		
		scrollPane = new JScrollPane( viewsList );
		scrollPane.setBorder( BorderFactory.createTitledBorder( "Views" ) );
		this.add( scrollPane );
	}
	
	public void setSchemaRenderer( SchemaRenderer sr )
	{
		this.sr = sr;
	}
	
	public String getStepContentTitle()
	{
		return "Tables and Views";
	}
	
	public String getStepTitle()
	{
		return "Select the Tables and Views";
	}
	
	public String getStepInstructions()
	{
		return "Select the tables and views to write as SQL.";
	}
	
	public boolean isStepValid()
	{
		if( tablesList.isSelectionEmpty() && viewsList.isSelectionEmpty() ) {
			setInvalidStepReason( "A Table or View must be selected." );
			return false;
		}
		
		return true;
	}
	
	/**
	 * Lists the tables and views of the schema read in the previous step, all selected.
	 */
	public void onShow()
	{
		Vector names = new Vector();
		Iterator itr = sr.getDbSchema().getTables().iterator();
		while( itr.hasNext() ) {
			names.add( ((Table)itr.next()).getName() );
		}
		tablesList.setListData( names );
		// Selects the whole list, from index 0 to size - 1, so choices made on an earlier visit
		// are replaced by all entries.
		tablesList.setSelectionInterval( 0, names.size() - 1 );
		
		names = new Vector();
		itr = sr.getDbSchema().getViews().iterator();
		while( itr.hasNext() ) {
			names.add( ((View)itr.next()).getName() );
		}
		viewsList.setListData( names );
		viewsList.setSelectionInterval( 0, names.size() - 1 );
	}
	
	public void onHide()
	{
	}
	
	public void onNext()
	{
		// The selected names come back in list order, which follows the order in which the schema
		// returns its tables and views.
		sr.setTablesToGenerate( toArray( tablesList.getSelectedValuesList() ) );
		sr.setViewsToGenerate( toArray( viewsList.getSelectedValuesList() ) );
	}
	
	private String[] toArray( List names )
	{
		// The array is sized to the list, so toArray fills that array and returns it, giving a
		// String[] rather than an Object[].
		return (String[])names.toArray( new String[names.size()] );
	}
}
