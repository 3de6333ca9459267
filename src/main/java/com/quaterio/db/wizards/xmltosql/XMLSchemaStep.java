/*
 * Lets the user name an XML schema file, either typed or chosen through an open dialog limited to
 * directories and .xml files. isStepValid does the real work: it rejects an empty path and
 * otherwise asks the SchemaRenderer to read the file, so the schema is loaded whenever the step
 * reports itself valid. onNext then records the path in the renderer. The renderer used is the one
 * given to the constructor or the one last set through setSchemaRenderer.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.schema.SchemaRenderer;
import com.quaterio.io.XMLFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Allows the user to choose the XML schema file to render
 */
public class XMLSchemaStep
	extends WizardStep
{
	private SchemaRenderer sr;
	
	private JButton browseButton;
	private JTextField filepathTextField;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JFileChooser schemaFileChooser;
	
	public XMLSchemaStep( SchemaRenderer sr )
	{
		this.sr = sr;
		initComponents();
		// This must follow initComponents, which creates the chooser; before that call the field
		// is still null.
		schemaFileChooser.setFileFilter( new XMLFilter() );
	}
	
	private void initComponents()
	{
		schemaFileChooser = new JFileChooser();
		jLabel1 = new JLabel();
		filepathTextField = new JTextField();
		browseButton = new JButton();
		jPanel1 = new JPanel();
		
		// Row 0 holds the label, the stretching path field and the Browse button. Row 1 holds an
		// empty panel spanning the three columns that takes the spare space.
		this.setLayout( new GridBagLayout() );
		
		jLabel1.setText( "XML Schema File:" );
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
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		this.add( jPanel1, gridBagConstraints1 );
	}
	
	private void browseButtonActionPerformed( ActionEvent evt )
	{
		// Cancelling leaves the path unchanged; approving puts in the chosen file's absolute path.
		if( schemaFileChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			File file = schemaFileChooser.getSelectedFile();
			filepathTextField.setText( file.getAbsolutePath() );
		}
	}
	
	public void setSchemaRenderer( SchemaRenderer sr )
	{
		this.sr = sr;
	}
	
	public String getStepContentTitle()
	{
		return "XML Schema";
	}
	
	public String getStepTitle()
	{
		return "Select the XML Schema";
	}
	
	public String getStepInstructions()
	{
		return "Select the XML schema file to write as SQL.";
	}
	
	/**
	 * Reads the schema, so the next step can list its tables and views.
	 */
	public boolean isStepValid()
	{
		// Empty text fails without touching the renderer; any other text, even spaces, goes on to
		// the read.
		if( filepathTextField.getText().equals( "" ) ) {
			setInvalidStepReason( "XML Schema file must be specified" );
			return false;
		}
		// Each call reads the file again, so checking the step twice reads it twice, and a path
		// edited after an earlier check is read afresh. The second argument is always passed as
		// null.
		if( !sr.readXMLSchema( filepathTextField.getText(), null ) ) {
			setInvalidStepReason( "XML Schema file could not be read" );
			return false;
		}
		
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
		// Stores the path as it stands in the field, which is the path isStepValid read if the
		// text was not edited in between.
		sr.setSchemaXMLFilename( filepathTextField.getText() );
	}
}
