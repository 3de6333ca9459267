/*
 * Shows three checkboxes, all ticked at first, that choose whether the SQL output includes the
 * tables, the foreign keys and views, and the inserts. The step keeps the SchemaRenderer it was
 * built with, or the one last given to setSchemaRenderer, and onNext copies the three ticks into
 * it. The step is always valid, so any mix is passed on, even with none ticked.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.schema.SchemaRenderer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Allows the user to choose what the SQL file holds: the schema, the post schema (foreign keys
 * and views) and the inserts
 */
public class OptionsStep
	extends WizardStep
{
	private SchemaRenderer sr;
	
	private JCheckBox createSchemaCheckBox;
	private JCheckBox createPostSchemaCheckBox;
	private JCheckBox createInsertsCheckBox;
	private JPanel jPanel1;
	
	public OptionsStep( SchemaRenderer sr )
	{
		this.sr = sr;
		initComponents();
	}
	
	private void initComponents()
	{
		createSchemaCheckBox = new JCheckBox( "Create schema (tables)", true );
		createPostSchemaCheckBox = new JCheckBox( "Create post schema (foreign keys and views)", true );
		createInsertsCheckBox = new JCheckBox( "Create inserts", true );
		jPanel1 = new JPanel();
		
		setLayout( new GridBagLayout() );
		
		GridBagConstraints gridBagConstraints1;
		// One constraints object serves all three checkboxes. With gridx 0 and gridy left
		// relative, each one lands in column 0 below the one before, and GridBagLayout copies the
		// constraints on add, so reusing the object is harmless.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets( 10, 10, 0, 0 );
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		this.add( createSchemaCheckBox, gridBagConstraints1 );
		this.add( createPostSchemaCheckBox, gridBagConstraints1 );
		this.add( createInsertsCheckBox, gridBagConstraints1 );
		
		// The empty panel takes all spare width and height, which keeps the checkboxes packed at
		// the top left.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		this.add( jPanel1, gridBagConstraints1 );
	}
	
	public void setSchemaRenderer( SchemaRenderer sr )
	{
		this.sr = sr;
	}
	
	public String getStepContentTitle()
	{
		return "Options";
	}
	
	public String getStepTitle()
	{
		return "Select the Options";
	}
	
	public String getStepInstructions()
	{
		return "Select what the SQL file is to hold.";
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
		sr.setCreateSchema( createSchemaCheckBox.isSelected() );
		sr.setCreatePostSchema( createPostSchemaCheckBox.isSelected() );
		sr.setCreateInserts( createInsertsCheckBox.isSelected() );
	}
}
