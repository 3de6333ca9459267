/*
 * Lets the user pick where the SQL is written and, optionally, a known database to import it into.
 * onShow fills the database combo box from DBTools each time the step appears, with a "None" entry
 * first. isStepValid checks the file path, whether typed or chosen through the save dialog, and
 * onNext hands it to the SchemaRenderer. The chosen database is not passed to the renderer here;
 * callers read it through getSelectedDatabase.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.JLookupComboBox;
import com.quaterio.components.ListItem;
import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.DBTools;
import com.quaterio.db.Database;
import com.quaterio.db.schema.SchemaRenderer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Allows the user to choose the SQL file to write and, if any, the database to import it into
 */
public class OutputStep
	extends WizardStep
{
	/**
	 * Source of the databases listed in onShow; it is read nowhere else in this class.
	 */
	private DBTools dbTools;
	private SchemaRenderer sr;
	
	private JButton browseButton;
	private JTextField filepathTextField;
	private JLookupComboBox databasesLookupComboBox;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JFileChooser outFileChooser;
	
	public OutputStep( DBTools dbTools, SchemaRenderer sr )
	{
		this.dbTools = dbTools;
		this.sr = sr;
		initComponents();
	}
	
	private void initComponents()
	{
		outFileChooser = new JFileChooser();
		jLabel1 = new JLabel();
		filepathTextField = new JTextField();
		browseButton = new JButton();
		jLabel2 = new JLabel();
		databasesLookupComboBox = new JLookupComboBox();
		jPanel1 = new JPanel();
		
		// Row 0 holds the label, the stretching path field and the Browse button. Row 1 holds the
		// import label and the combo box. Row 2 is an empty panel spanning all three columns that
		// takes the spare space.
		this.setLayout( new GridBagLayout() );
		
		jLabel1.setText( "SQL File:" );
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 0 );
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		this.add( jLabel1, gridBagConstraints1 );
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 0 );
		gridBagConstraints1.weightx = 1.0;
		this.add( filepathTextField, gridBagConstraints1 );
		
		browseButton.setText( "Browse..." );
		browseButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				browseButtonActionPerformed( evt );
			}
		});
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 10 );
		this.add( browseButton, gridBagConstraints1 );
		
		jLabel2.setText( "Import into:" );
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 0 );
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		this.add( jLabel2, gridBagConstraints1 );
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 0 );
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		this.add( databasesLookupComboBox, gridBagConstraints1 );
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		this.add( jPanel1, gridBagConstraints1 );
	}
	
	private void browseButtonActionPerformed( ActionEvent evt )
	{
		// Cancelling the save dialog leaves the path field as it was; approving puts in the chosen
		// file's absolute path.
		if( outFileChooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			File file = outFileChooser.getSelectedFile();
			filepathTextField.setText( file.getAbsolutePath() );
		}
	}
	
	/**
	 * Returns null when no database is chosen.
	 */
	public Database getSelectedDatabase()
	{
		// The cast holds because every entry is a DatabaseViewItem built in onShow, whose value is
		// a Database, or null for the first entry.
		return (Database)databasesLookupComboBox.getSelectedValue();
	}
	
	public void setSchemaRenderer( SchemaRenderer sr )
	{
		this.sr = sr;
	}
	
	public String getStepContentTitle()
	{
		return "Output";
	}
	
	public String getStepTitle()
	{
		return "Select the Output";
	}
	
	public String getStepInstructions()
	{
		return "Select the SQL file to write and the database to import it into, if any.";
	}
	
	public boolean isStepValid()
	{
		// Only an empty path fails here; a path made of spaces, or one naming a directory, passes
		// this check.
		if( filepathTextField.getText().equals( "" ) ) {
			setInvalidStepReason( "File name must be specified" );
			return false;
		}
		
		return true;
	}
	
	/**
	 * Lists "None" and the databases of DBTools.
	 */
	public void onShow()
	{
		// The list is rebuilt on each showing, so databases added to DBTools since the last visit
		// appear. The entry at index 0 wraps null and stands for "None".
		List view = new ArrayList();
		view.add( new DatabaseViewItem( null ) );
		Iterator itr = dbTools.getDatabases().iterator();
		while( itr.hasNext() ) {
			view.add( new DatabaseViewItem( (Database)itr.next() ) );
		}
		databasesLookupComboBox.setRefillData( view );
	}
	
	public void onHide()
	{
	}
	
	public void onNext()
	{
		// Passes the text exactly as it stands in the field, untrimmed.
		sr.setOutputFile( filepathTextField.getText() );
	}
	
	/**
	 * Adapts a Database, or none, to ListItem for the lookup combo box.
	 */
	private class DatabaseViewItem
		implements ListItem
	{
		private Database database;
		
		public DatabaseViewItem( Database database )
		{
			this.database = database;
		}
		
		/**
		 * Every item reports the same ID, 1, and both setters do nothing, so an item's database is
		 * fixed when it is constructed.
		 */
		public int getID() { return 1; }
		public void setID( int id ) {}
		public Object getValue() { return database; }
		public void setValue( Object value ) {}
		/**
		 * Gives the alias, or "None" when the item wraps no database.
		 */
		public String toString() { return ( database != null )? database.getAlias() : "None"; }
	}
}
