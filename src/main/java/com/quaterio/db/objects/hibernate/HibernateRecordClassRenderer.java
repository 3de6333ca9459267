package com.quaterio.db.objects.hibernate;

import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;

/**
 * HibernateRecordClassRenderer will render a DB Framework Record object based
 * on the table the object represents
 */
public class HibernateRecordClassRenderer extends ClassRenderer
{
    public HibernateRecordClassRenderer()
    {
        super();
    }

    /**
     * Generates the Record class code
     */
    public void generateObjectCode(Table table, String packageName, String author, String version,
            PrintStream psLog)
    {
        // Clears output from the previous table, since the builder reuses this renderer instance.
        reset();

        // If no print stream, then use the console
        if (psLog == null)
            psLog = System.out;

        psLog.println("Generating Record class...");

        // Setup the default CVS header comment
        addDefaultCVSFileHeaderComment();

        // Get the current year
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        // Add the default class comments
        addDefaultClassHeaderComment("Record Class for " + table.getName(true) + " Table",
                "Copyright " + year + ", all rights reserved.", author, version, true);

        // PACKAGE ===============================================================
        psLog.println("Generating package...");
        // For a null package name setPackageName is skipped.
        if (packageName != null)
            setPackageName(packageName);

        // IMPORTS ================================================================
        psLog.println("Generating imports...");

        // CLASS DEFINITION ======================================================
        psLog.println("Generating class name...");
        // For a table named N by getName(true), this emits class N extends NBase. The superclass
        // name is built here by appending "Base"; it is not obtained from the base record
        // renderer.
        setClassHeader(getClassName(table), table.getName(true) + "Base", null);

        // CONSTRUCTORS ==========================================================
        psLog.println("Generating constructors...");
        // No fields or methods are added. The generated class holds only a default constructor
        // beside its header and package.
        addDefaultConstructor();

        psLog.println("Generation complete!");
    }

    /**
     * @return the class name of the Record
     */
    public String getClassName(Table table)
    {
        // Bare getName(true) with no suffix. The builder uses it as the file name, and the Manager
        // uses it as the record type.
        return table.getName(true);
    }

    /**
     * Testing method
     */
    public static void main(String[] args)
    {
        Table t = new Table("PO");
        Field f = new Field("shipToCountryID", "INTEGER");
        Field f2 = new Field("lastName", "VARCHAR");
        Field f3 = new Field("birthDate", "DATE");
        Field f4 = new Field("happy", "BIT");

        f2.setSize(60);

        t.addField(f);
        t.addField(f2);
        t.addField(f3);
        t.addField(f4);

        HibernateRecordClassRenderer cr = new HibernateRecordClassRenderer();

        cr.generateObjectCode(t, "com.bla", "", "", null);

        System.out.println(cr);
    }
}
