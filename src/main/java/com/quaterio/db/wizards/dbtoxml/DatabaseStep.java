/*
 * Wizard step that lets the user pick one database from those DBTools supplies. Each time the step
 * is shown the combo box is refilled with fresh wrapper items, so databases added in the meantime
 * appear. Each wrapper holds a Database and shows its alias; getSelectedDatabase unwraps the
 * current selection, and isStepValid refuses to proceed while the combo box reports no selected
 * value.
 */
package com.quaterio.db.wizards.dbtoxml;

import com.quaterio.components.JLookupComboBox;
import com.quaterio.components.ListItem;
import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.DBTools;
import com.quaterio.db.Database;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DatabaseStep
	extends WizardStep
{
	private DBTools dbTools;
	
	private ButtonGroup buttonGroup1;
	private JLookupComboBox databasesLookupComboBox;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JFileChooser outFileChooser;

	/** Creates new form DatabaseStep */
	public DatabaseStep( DBTools dbTools )
	{
		this.dbTools = dbTools;
		initComponents();
	}
	
	public Database getSelectedDatabase()
	{
		// The combo box holds only DatabaseViewItem entries, filled by updateDBList, so this cast
		// matches them; null comes back when nothing is selected.
		DatabaseViewItem item = 
			(DatabaseViewItem)databasesLookupComboBox.getSelectedItem();
		
		return ( item != null )?
			item.getDatabase() : null;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
  private void initComponents()
  {
    outFileChooser = new JFileChooser();
    buttonGroup1 = new ButtonGroup();
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    databasesLookupComboBox = new JLookupComboBox();
    
    // Mode 1 is JFileChooser.DIRECTORIES_ONLY.
    outFileChooser.setFileSelectionMode(1);
    
    setLayout(new GridBagLayout());
    
    GridBagConstraints gridBagConstraints1;
    // An empty panel in a lower row with both weights at 1.0 soaks up all spare space, keeping the
    // label and combo box at the top left; only the relative row order matters because empty
    // GridBag rows collapse.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 9;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    this.add(jPanel1, gridBagConstraints1);
    
    jLabel1.setText("Database:");
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.insets = new Insets(6, 10, 0, 0);
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    this.add(jLabel1, gridBagConstraints1);
    
    // Fixed preferred size so the combo box keeps a usable width even when empty.
    databasesLookupComboBox.setPreferredSize(new Dimension(150, 21));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 7;
    gridBagConstraints1.insets = new Insets(6, 12, 0, 0);
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    this.add(databasesLookupComboBox, gridBagConstraints1);
    
  }

	public String getStepContentTitle()
	{
		return "Database";
	}

	public String getStepTitle()
	{
		return "Select the Database";
	}

	public String getStepInstructions()
	{
		return "Select the Database that will be used to convert to XML.";
	}

	public boolean isStepValid()
	{
		// Validity is judged by the combo box's selected value, not by getSelectedDatabase.
		if( databasesLookupComboBox.getSelectedValue() == null ) {
			setInvalidStepReason( "A Database must be specified." );
			return false;
		}
		
		return true;
	}

	public void showHelp()
	{
	}

	public void onShow()
	{
		// Refilling on every show picks up any change in the database list since the step was last
		// displayed.
		updateDBList();
	}

	public void onHide()
	{
	}

	public void onNext()
	{
	}

	public void onBack()
	{
	}

	private void updateDBList()
	{
		// A new list of wrappers is built each time and handed to the combo box in one call.
		List view = new ArrayList();
		
		// Update db lookup
		Iterator itr = dbTools.getDatabases().iterator();
		while( itr.hasNext() ) {
			Database db = (Database)itr.next();
			view.add( new DatabaseViewItem( db ) );
		}
		databasesLookupComboBox.setRefillData( view );
	}
	
	private class DatabaseViewItem
		implements ListItem
	{
		private Database database;
		
		public DatabaseViewItem( Database database )
		{
			this.database = database;
		}
		
		/**
		 * Every item reports ID 1 and the setters ignore their input, so items are told apart only
		 * by the wrapped Database and its alias.
		 */
		public int getID() { return 1; }
		public void setID( int id ) {}
		public Object getValue() { return database.getAlias(); }
		public void setValue( Object value ) {}
		public String toString() { return database.getAlias(); }
		
		public Database getDatabase()
		{
			return database;
		}
		
		public void setDatabase( Database database )
		{
			this.database = database;
		}
		
	}
}
