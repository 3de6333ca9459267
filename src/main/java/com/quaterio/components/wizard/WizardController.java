package com.quaterio.components.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Leads the user through its steps in a dialog titled by getWizardTitle: each step's title and
 * instructions above its panel, and the Back, Next, Finish, Cancel and Help buttons.
 */
public abstract class WizardController
{
	/** Codes of the last button pressed, as getLastAction returns them. */
	public static final int ACTION_BACK = 10;
	public static final int ACTION_NEXT = 20;
	public static final int ACTION_FINISH = 30;
	public static final int ACTION_CANCEL = 40;
	
	private List steps = new ArrayList();
	private int currentStep = 0;
	private int lastAction = 0;
	private String invalidReason = "";
	
	private Frame baseFrame;
	private JDialog wizardDialog;
	private JPanel stepsPanel;
	private JLabel titleLabel;
	private JLabel instructionsLabel;
	private JButton backButton;
	private JButton nextButton;
	private JButton finishButton;
	
	public abstract String getWizardTitle();
	
	/** Does the wizard's work when Finish is pressed on a valid step. */
	public abstract void finish();
	
	public abstract void cancel();
	
	/** Called as the current step is left by Back, Next or Finish. */
	public abstract void hidingStep( WizardStep step );
	
	public abstract void showingStep( WizardStep step );
	
	/**
	 * Checked after finish(); the wizard closes only when it holds.
	 */
	public boolean isWizardValid()
	{
		return true;
	}
	
	public String getInvalidReason()
	{
		return invalidReason;
	}
	
	public void setInvalidReason( String invalidReason )
	{
		this.invalidReason = invalidReason;
	}
	
	public void addStep( WizardStep step )
	{
		steps.add( step );
	}
	
	public int getLastAction()
	{
		return lastAction;
	}
	
	public Frame getBaseFrame()
	{
		return baseFrame;
	}
	
	public JDialog getWizardDialog()
	{
		return wizardDialog;
	}
	
	/**
	 * Shows the wizard as a modal dialog over the given frame.
	 */
	public void startWizard( Frame baseFrame )
	{
		createWizardDialog( baseFrame ).setVisible( true );
	}
	
	/**
	 * Builds the modal dialog on its first step without showing it.
	 */
	public JDialog createWizardDialog( Frame baseFrame )
	{
		this.baseFrame = baseFrame;
		wizardDialog = new JDialog( baseFrame, getWizardTitle(), true );
		wizardDialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		
		titleLabel = new JLabel();
		titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD ) );
		instructionsLabel = new JLabel();
		JPanel headerPanel = new JPanel( new GridLayout( 2, 1 ) );
		headerPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		headerPanel.add( titleLabel );
		headerPanel.add( instructionsLabel );
		
		stepsPanel = new JPanel( new CardLayout() );
		for( int i = 0; i < steps.size(); i++ ) {
			stepsPanel.add( (WizardStep)steps.get( i ), String.valueOf( i ) );
		}
		
		backButton = new JButton( "< Back" );
		backButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				back();
			}
		});
		nextButton = new JButton( "Next >" );
		nextButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				next();
			}
		});
		finishButton = new JButton( "Finish" );
		finishButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				finishWizard();
			}
		});
		JButton cancelButton = new JButton( "Cancel" );
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				cancelWizard();
			}
		});
		JButton helpButton = new JButton( "Help" );
		helpButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				getCurrentStep().showHelp();
			}
		});
		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonPanel.add( helpButton );
		buttonPanel.add( backButton );
		buttonPanel.add( nextButton );
		buttonPanel.add( finishButton );
		buttonPanel.add( cancelButton );
		
		wizardDialog.getContentPane().add( headerPanel, BorderLayout.NORTH );
		wizardDialog.getContentPane().add( stepsPanel, BorderLayout.CENTER );
		wizardDialog.getContentPane().add( buttonPanel, BorderLayout.SOUTH );
		wizardDialog.setSize( 560, 400 );
		wizardDialog.setLocationRelativeTo( baseFrame );
		
		currentStep = 0;
		showStep();
		return wizardDialog;
	}
	
	public void back()
	{
		lastAction = ACTION_BACK;
		WizardStep step = getCurrentStep();
		step.onBack();
		hideStep( step );
		currentStep--;
		showStep();
	}
	
	public void next()
	{
		lastAction = ACTION_NEXT;
		if( leaveStep() ) {
			currentStep++;
			showStep();
		}
	}
	
	/**
	 * Leaves the last step as Next would, runs finish() and closes the dialog if the wizard is
	 * then valid.
	 */
	public void finishWizard()
	{
		lastAction = ACTION_FINISH;
		if( !leaveStep() ) {
			return;
		}
		finish();
		if( isWizardValid() ) {
			wizardDialog.dispose();
		}
		else {
			JOptionPane.showMessageDialog( wizardDialog, getInvalidReason(), getWizardTitle(),
				JOptionPane.WARNING_MESSAGE );
		}
	}
	
	public void cancelWizard()
	{
		lastAction = ACTION_CANCEL;
		cancel();
		wizardDialog.dispose();
	}
	
	private WizardStep getCurrentStep()
	{
		return (WizardStep)steps.get( currentStep );
	}
	
	/**
	 * Leaves the current step forward: false, with its reason shown, when it is not valid.
	 */
	private boolean leaveStep()
	{
		WizardStep step = getCurrentStep();
		if( !step.isStepValid() ) {
			JOptionPane.showMessageDialog( wizardDialog, step.getInvalidStepReason(), getWizardTitle(),
				JOptionPane.WARNING_MESSAGE );
			return false;
		}
		step.onNext();
		hideStep( step );
		return true;
	}
	
	private void hideStep( WizardStep step )
	{
		hidingStep( step );
		step.onHide();
	}
	
	private void showStep()
	{
		WizardStep step = getCurrentStep();
		showingStep( step );
		step.onShow();
		titleLabel.setText( step.getStepTitle() );
		instructionsLabel.setText( step.getStepInstructions() );
		stepsPanel.setBorder( BorderFactory.createTitledBorder( step.getStepContentTitle() ) );
		((CardLayout)stepsPanel.getLayout()).show( stepsPanel, String.valueOf( currentStep ) );
		backButton.setEnabled( currentStep > 0 );
		nextButton.setEnabled( currentStep < steps.size() - 1 );
		finishButton.setEnabled( currentStep == steps.size() - 1 );
	}
}
