/*
 * Drives a five-step wizard that renders an XML schema to SQL and can then import the result into
 * a database. One SchemaRenderer is shared by every step. When the target-database step is left, a
 * renderer for the chosen database type replaces it and is handed to all five steps. On finish the
 * renderer writes its output, logging to a text area, and if a database was chosen the output is
 * imported there. The import outcome sets the flag that isWizardValid reports.
 */
package com.quaterio.db.wizards.xmltosql;

import com.quaterio.components.OptionMessage;
import com.quaterio.components.wizard.WizardController;
import com.quaterio.components.wizard.WizardStep;
import com.quaterio.db.DBTools;
import com.quaterio.db.Database;
import com.quaterio.db.SchemaImport;
import com.quaterio.db.schema.SchemaRenderer;
import com.quaterio.util.JTextAreaPrintStream;

import java.sql.SQLException;

import javax.swing.JOptionPane;

public class XMLtoSQLWizardController extends WizardController
{

    private SchemaRenderer sr;
    private TargetDBStep targetDBStep = null;
    private XMLSchemaStep xmlSchemaStep = null;
    private TablesStep tablesStep = null;
    private OptionsStep optionsStep = null;
    private OutputStep outputStep = null;
    private DBTools dbTools;

    public XMLtoSQLWizardController(DBTools dbTools)
    {
        super();
        this.dbTools = dbTools;

        // Placeholder renderer so the steps can be built; hidingStep replaces it once a database
        // type is chosen.
        sr = new SchemaRenderer();
        sr.setParentComponent(getBaseFrame());

        targetDBStep = new TargetDBStep(sr);
        this.addStep(targetDBStep);

        xmlSchemaStep = new XMLSchemaStep(sr);
        tablesStep = new TablesStep(sr);
        optionsStep = new OptionsStep(sr);
        outputStep = new OutputStep(dbTools, sr);

        this.addStep(xmlSchemaStep);
        this.addStep(tablesStep);
        this.addStep(optionsStep);
        this.addStep(outputStep);
    }

    public void cancel()
    {

    }

    public void finish()
    {
        // Reset on each finish so a failed earlier import does not block closing after a
        // render-only run.
        this.allowCloseWizard = true; // May be set again by the import below

        OptionMessage om = new OptionMessage("", 40, 10, false);
        JTextAreaPrintStream ps = new JTextAreaPrintStream(om.getTextArea());

        sr.setLogPrintStream(ps);
        sr.executeRenderer();
        ps.println("Schema rendered successfully.");

        // Import into selected database

        Database database = outputStep.getSelectedDatabase();
        // A null database means render only, with no import.
        if (database != null)
        {
            SchemaImport sqlImport = new SchemaImport(database, sr.getOutputFile());
            sqlImport.setParentComponent(this.getWizardDialog());
            sqlImport.setLogPrintStream(ps);
            sqlImport.setShowConsoleProgress(true);

            try
            {
                // The import's boolean result decides whether the wizard may close.
                allowCloseWizard = sqlImport.execute();
            } catch (SQLException e)
            {
                e.printStackTrace();
                allowCloseWizard = false;
                ps.println("Error: [" + e.getMessage() + "]");
            }
        }

        // Shown in every case, so the user sees the log whether the import ran, failed or was
        // skipped.
        JOptionPane.showMessageDialog(this.getWizardDialog(), om, "Output", JOptionPane.INFORMATION_MESSAGE);
    }

    private boolean allowCloseWizard = true;

    public boolean isWizardValid()
    {
        // The reason is set on every call, even when the flag allows closing.
        this.setInvalidReason("Import Failed.");
        return allowCloseWizard;
    }

    public String getWizardTitle()
    {
        return "XML to SQL";
    }

    public void hidingStep(WizardStep step)
    {
        if (step == targetDBStep)
        {
            String dbType = ((TargetDBStep) step).getDBType();

            // A fresh renderer is made each time this step is left, so going back and leaving
            // again resets its settings.
            sr = SchemaRenderer.getRenderer(dbType);
            sr.setParentComponent(getBaseFrame());
            targetDBStep.setSchemaRenderer(sr);
            xmlSchemaStep.setSchemaRenderer(sr);
            tablesStep.setSchemaRenderer(sr);
            optionsStep.setSchemaRenderer(sr);
            outputStep.setSchemaRenderer(sr);
        }
    }

    public void showingStep(WizardStep step)
    {

    }
}
