/*
 * Wizard step that collects the path of the file to export to. The user types the path or picks it
 * through a Browse button that opens a chooser limited by XMLFilter; the chosen absolute path
 * replaces the field's text. isStepValid accepts any non-empty text, getSelectedFilename returns
 * that text unchanged, and moving on with Next stores it under EXPORT_FILENAME in the client
 * properties and saves them.
 */
package com.quaterio.db.wizards.dbtoxml;

import com.quaterio.components.wizard.WizardStep;
import com.quaterio.io.XMLFilter;
import com.quaterio.util.ClientProperties;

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
 * Allows the user to specify the output filename to export to
 */
public class FilenameStep
	extends WizardStep
{
	private JButton browseButton;
	private JTextField filepathTextField;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JFileChooser schemaFileChooser;

	/** Creates new form FilenameStep */
	public FilenameStep()
	{
		initComponents();
		// Must follow initComponents, which creates the chooser; before it the field is still
		// null.
		schemaFileChooser.setFileFilter( new XMLFilter() );
	}
	
	/**
		This method is called from within the constructor to
		initialize the form.
	*/
  private void initComponents() {
    schemaFileChooser = new JFileChooser();
    jLabel1 = new JLabel();
    filepathTextField = new JTextField();
    browseButton = new JButton();
    jPanel1 = new JPanel();
    
    this.setLayout(new GridBagLayout());
    
    jLabel1.setText("Export File:");
    GridBagConstraints gridBagConstraints1;
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    this.add(jLabel1, gridBagConstraints1);
    
    // Column 2 with weightx 1.0 and horizontal fill lets the text field take all extra width
    // between the label and the button.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 2;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new Insets(10, 10, 0, 0);
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    gridBagConstraints1.weightx = 1.0;
    this.add(filepathTextField, gridBagConstraints1);
    
    browseButton.setText("Browse...");
    // The anonymous listener just forwards clicks to browseButtonActionPerformed.
    browseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        browseButtonActionPerformed(evt);
      }
    });
    
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.insets = new Insets(10, 10, 0, 10);
    gridBagConstraints1.anchor = GridBagConstraints.WEST;
    this.add(browseButton, gridBagConstraints1);
    
    // A filler panel spanning the remaining columns and rows takes all leftover space, keeping the
    // row with the label, field and button at the top.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 3;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    this.add(jPanel1, gridBagConstraints1);
    
  }
	
	private void browseButtonActionPerformed( ActionEvent evt )
	{
		String current = filepathTextField.getText();
		// Any text already typed is given to the chooser as its starting location; an empty field
		// leaves the chooser's own default.
		if( !current.equals( "" ) ) {
			schemaFileChooser.setCurrentDirectory( new File( current ) );
		}
		
		// Only an approved choice changes the field; cancel or an error leaves the typed text as
		// it was.
		switch( schemaFileChooser.showOpenDialog( this ) )
		{
			case JFileChooser.APPROVE_OPTION: // Selected a file
				File file = schemaFileChooser.getSelectedFile();
				if( file != null ) {
					// The absolute path is stored so the text no longer depends on the current
					// working directory.
					filepathTextField.setText( file.getAbsolutePath() );
				}
				break;
		}
	}

	public String getStepContentTitle()
	{
		return "Export Filename";
	}

	public String getStepInstructions()
	{
		return "Select a filename to export database XML schema to";
	}

	public String getStepTitle()
	{
		return "Export filename";
	}

	public boolean isStepValid()
	{
		// Only an exactly empty field fails; text of spaces alone passes.
		if( filepathTextField.getText().equals( "" ) ) {
			setInvalidStepReason( "File name must be specified" );
			return false;
		}
		
		return true;
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}

	public void onNext()
	{
		// Runs on Next, so the path is saved before the following step, overwriting any earlier
		// value under this key.
		ClientProperties.setProperty( "EXPORT_FILENAME", filepathTextField.getText() );
		ClientProperties.saveProperties();
	}

	public String getSelectedFilename()
	{
		// Returns the raw field text, checked only for being non-empty.
		return filepathTextField.getText();
	}
}
