package com.quaterio.components.wizard;

import javax.swing.JPanel;

/**
 * One page of a wizard: the panel the WizardController shows, with its title, instructions and
 * the checks the controller makes before going on.
 */
public abstract class WizardStep
	extends JPanel
{
	private String invalidStepReason = "";
	
	public abstract String getStepContentTitle();
	
	public abstract String getStepTitle();
	
	public abstract String getStepInstructions();
	
	/**
	 * Checked before Next and Finish; a false result should come with setInvalidStepReason.
	 */
	public abstract boolean isStepValid();
	
	public abstract void onShow();
	
	public abstract void onHide();
	
	public abstract void onNext();
	
	public void onBack()
	{
	}
	
	public void showHelp()
	{
	}
	
	public String getInvalidStepReason()
	{
		return invalidStepReason;
	}
	
	public void setInvalidStepReason( String invalidStepReason )
	{
		this.invalidStepReason = invalidStepReason;
	}
}
