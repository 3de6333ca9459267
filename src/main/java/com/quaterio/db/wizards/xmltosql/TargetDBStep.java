/*
 * Offers a fixed list of seven database vendor names in a combo box, and the chosen name is read
 * through getDBType. The step stores a SchemaRenderer as the other steps do, but its onShow,
 * onHide and onNext do nothing. isStepValid is always true because the combo box always has a
 * selection.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.schema.SchemaRenderer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Allows the user to choose the database vendor the SQL is written for
 */
public class TargetDBStep
	extends WizardStep
{
	private SchemaRenderer sr;
	
	private JComboBox dbTypeComboBox;
	private JLabel jLabel1;
	private JPanel jPanel1;
	
	public TargetDBStep( SchemaRenderer sr )
	{
		this.sr = sr;
		initComponents();
	}
	
	private void initComponents()
	{
		jLabel1 = new JLabel();
		// The vendors of the mapping file
		dbTypeComboBox = new JComboBox( new String[] { "MySQL", "HSQLDB", "Firebird", "Oracle", "Postgresql", "MSSQL", "Sybase" } );
		jPanel1 = new JPanel();
		
		// The label and the combo box share row 0, anchored left. An empty panel below spans both
		// columns and takes the spare space, so that row stays at the top.
		setLayout( new GridBagLayout() );
		
		jLabel1.setText( "Database Type:" );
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
		// A left inset of 12 rather than 10 sets the combo box slightly further from its label.
		gridBagConstraints1.insets = new Insets( 10, 12, 0, 0 );
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		this.add( dbTypeComboBox, gridBagConstraints1 );
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		this.add( jPanel1, gridBagConstraints1 );
	}
	
	/**
	 * The vendor name; the controller gets the renderer for it when this step is left.
	 */
	public String getDBType()
	{
		// Returns the name exactly as listed, for example "Postgresql". Until the user picks
		// another, it is the first entry, "MySQL", which the combo box selects when it is built.
		return (String)dbTypeComboBox.getSelectedItem();
	}
	
	public void setSchemaRenderer( SchemaRenderer sr )
	{
		this.sr = sr;
	}
	
	public String getStepContentTitle()
	{
		return "Target Database";
	}
	
	public String getStepTitle()
	{
		return "Select the Target Database";
	}
	
	public String getStepInstructions()
	{
		return "Select the type of database the SQL is written for.";
	}
	
	public boolean isStepValid()
	{
		return true;
	}
	
	public void onShow()
	{
	}
	
	public void onHide()
	{
	}
	
	public void onNext()
	{
	}
}
