/*
 * Renders a Java interface that holds name constants for a database view. generateObjectCode
 * resets the renderer, adds header comments and the package, and declares a public interface named
 * after the view. It then adds a VIEW constant holding the view name and, for each view field, a
 * C_ constant with the column name plus a FULL_C_ constant whose value is an expression joining
 * VIEW, a dot and that column. VIEW and each C_ constant are added before any FULL_C_ expression
 * that refers to them.
 */
package com.quaterio.db.objects.hibernate;

import com.quaterio.db.schema.View;
import com.quaterio.db.schema.ViewField;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;

public class HibernateViewInterfaceRenderer extends ClassRenderer
{

    public HibernateViewInterfaceRenderer()
    {
        super();
    }

    /**
     * Generate the code for a View Interface
     */
    public void generateObjectCode(View view, String packageName, String author,
                                    String version, PrintStream psLog)
    {
        // Reset the renderer
        this.reset();

        // If no print stream, then use the console
        if (psLog == null)
            psLog = System.out;

        psLog.println("Generating View interface...");

        // Setup the default CVS header comment
        addDefaultCVSFileHeaderComment();

        // Get the current year
        Calendar today = Calendar.getInstance();

        // Add the default class comments
        addDefaultClassHeaderComment("Accessor for the " + view.getName() + " View.",
                "Copyright " + today.get(Calendar.YEAR) + ", all rights reserved.", author, version,
                true);

        // PACKAGE ===============================================================
        psLog.println("Generating package...");
        if (packageName != null)
            setPackageName(packageName);

        // CLASS DEFINITION ======================================================
        psLog.println("Generating class name...");
        // The interface is declared with no superclass and no extended types, and nothing is added
        // in the constructors section, since an interface has no constructors.
        setClassHeader(PUBLIC_INTERFACE, getClassName(view), null, null);

        // CONSTRUCTORS ==========================================================
        psLog.println("Generating constructors...");

        // CONSTANTS =============================================================
        psLog.println("Generating constants...");
        // The constant's value is the raw view name, which getClassName also uses as the interface
        // name.
        addConstant(String.class, "VIEW", view.getName());

        // FIELDS ================================================================
        psLog.println("Generating fields...");

        List fields = view.getViewFields();
        for (int i = 0; i < fields.size(); i++)
        {
            ViewField field = (ViewField) fields.get(i);
            String constName = formatConstant(field.getName());

            // ID gets no C_ constant of its own; its FULL_C_ constant quotes the field name instead
            String constRef = "\"" + field.getName() + "\"";
            // The match ignores case through toUpperCase, so a field named "id" or "Id" also gets
            // no C_ constant.
            if (!field.getName().toUpperCase().equals("ID"))
            {
                addConstant(String.class, "C_" + constName, field.getName());
                constRef = "C_" + constName;
            }

            // The value is Java expression text, not a plain name. For a field "ID" it is
            // VIEW+"."+"ID", and for any other field it is VIEW+"."+C_ followed by that field's
            // constant name.
            addConstant(String.class, "FULL_C_" + constName, "VIEW+\".\"+" + constRef, false);
        }

        // DONE ==================================================================
        psLog.println("Generation complete!");
    }

    /**
     * @return the class name of the View interface
     */
    public String getClassName(View view)
    {
        // Concatenating "" returns the view name unchanged, or the text "null" if getName returns
        // null.
        return view.getName() + "";
    }

    /**
     * For testing purposes only
     */
    public static void main(String[] args)
    {
        // The sample includes an "ID" field, so running this shows both branches of the constant
        // loop.
        View v = new View("StinkySummaryView");

        ViewField f1 = new ViewField("ID", "");
        ViewField f2 = new ViewField("name", "");
        ViewField f3 = new ViewField("someDate", "");
        ViewField f4 = new ViewField("willDoIt", "");

        v.addViewField(f1);
        v.addViewField(f2);
        v.addViewField(f3);
        v.addViewField(f4);

        HibernateViewInterfaceRenderer cr = new HibernateViewInterfaceRenderer();

        cr.generateObjectCode(v, "com.bla", "", "", null);

        System.out.println(cr);
    }
}
