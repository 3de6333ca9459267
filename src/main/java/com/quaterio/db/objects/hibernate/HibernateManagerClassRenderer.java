/*
 * Renders the Java source for a table's manager class into the inherited ClassRenderer state.
 * generateObjectCode resets the renderer, then adds header comments, the package, fixed imports, a
 * class header extending BaseManager, a constructor taking a DBManager, and typed wrapper methods.
 * It ends by adding one findAllBy method for each field whose foreign key type is 30. Each wrapper
 * casts the result of an inherited lookup to the record class, named by table.getName(true), which
 * is the same name HibernateRecordClassRenderer.getClassName produces.
 */
package com.quaterio.db.objects.hibernate;

import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Iterator;

/**
 * HibernateManagerClassRenderer will render the DB Framework manager java class
 **/
public class HibernateManagerClassRenderer extends ClassRenderer
{
    public HibernateManagerClassRenderer()
    {
        super();
    }

    /**
     * Generates the Manager class code
     */
    public void generateObjectCode(Table table, String packageName, String author, String version,
            PrintStream psLog)
    {
        // Runs before any add call, since one renderer instance may render several tables in turn,
        // as HibernateDBObjectBuilder does with its single managerClass field.
        reset();

        // If no print stream, then use the console
        if (psLog == null)
            psLog = System.out;

        psLog.println("Generating Manager class...");

        // Setup the default CVS header comment
        addDefaultCVSFileHeaderComment();

        // Get the current year
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        // Add the default class comments
        addDefaultClassHeaderComment(
                "Manager for class records.", "Copyright " + year + ", all rights reserved.",
                author, version, true);

        // PACKAGE ===============================================================
        psLog.println("Generating package...");
        // A null package name skips setPackageName, so no package is set for this class.
        if (packageName != null)
            setPackageName(packageName);

        // IMPORTS ================================================================
        psLog.println("Generating imports...");
        // These imports are the same for every table; java.util.Collection is needed because each
        // findAllBy method returns a Collection.
        addImport("java.sql.*");
        addImport("java.util.Collection");
        addImport("com.quaterio.db.*");
        addImport("com.quaterio.db.objects.*");

        // CLASS DEFINITION ======================================================
        psLog.println("Generating class name...");
        // The superclass is always BaseManager, whatever the table, and the class name comes from
        // getClassName so the header matches the file name the builder writes.
        setClassHeader(getClassName(table), "BaseManager", null);

        // CONSTRUCTORS ==========================================================
        psLog.println("Generating constructors...");
        // The constructor takes one parameter, a DBManager named dbm, the same name getInstance
        // passes along.
        addConstructor(new String[] {
            "DBManager"
        }, new String[] {
            "dbm"
        }, null, null, true, false);

        // METHODS ===============================================================
        psLog.println("Generating methods...");
        // Used as the return type and cast target of the wrappers below, so the generated manager
        // compiles only next to a record class of exactly this name.
        String recordName = table.getName(true);
        // The body appends "Manager" to table.getName(true), the same text getClassName returns,
        // so getInstance constructs the class being declared.
        addMethod("public", "static " + getClassName(table), "getInstance", new String[] {
            "DBManager"
        }, new String[] {
            "dbm"
        }, null, "return new " + table.getName(true)
                + "Manager(dbm);");
        // Delegates to a static getIDColumnName on the record class, which that class must
        // therefore supply.
        addMethod("public", "String", "getIDColumnName", null, null, null, "return "
                + recordName + ".getIDColumnName();");
        // The throws list is passed as text; findRecordByID may throw SQLException, so the wrapper
        // declares it too.
        addMethod("public", recordName, "findByID", new String[] {
            "int"
        }, new String[] {
            "id"
        }, "SQLException",
                "return (" + recordName + ") findRecordByID(id);");
        addMethod("public", recordName, "connect", new String[] {
            recordName
        }, new String[] {
            "data"
        }, null, "return (" + recordName + ") super.connect(data);");
        addMethod("public", recordName, "getNewRecord", null, null, null,
                        "return (" + recordName + ") createNewRecord();");

        // This no-argument getRecord returns a fresh record; the public overload below passes a
        // core and true to a two-argument getRecord instead.
        addMethod("protected", "BaseRecord", "getRecord", null, null, null,
                        "return new " + recordName + "();");

        // Several exceptions go into one comma-separated string, which becomes the throws clause
        // as written.
        addMethod("public", recordName, "getRecord", new String[] {
            "RecordCore"
        }, new String[] {
            "core"
        }, "IllegalArgumentException, SQLException",
                "return (" + recordName + ") getRecord(core, true);");

        // FOREIGN KEY FIND ALL BY METHODS =======================================
        addForeignKeyFindAllBys(table);

        psLog.println("Generation complete!");
    }

    /**
     * This will add "findAllBy" methods to the manager for the foreign keys
     * of foreign key type 30 in the table
     */
    private void addForeignKeyFindAllBys(Table table)
    {
        // Loop through fields
        for (Iterator itr = table.getFields().iterator(); itr.hasNext();)
        {
            // Get the field
            Field fkField = (Field) itr.next();

            // See if this field is a foreign key
            int fkType = fkField.getForeignKeyType();

            // Skip everything except foreign keys of type 30
            if (fkType == 30)
                addMethod("public", "Collection", "findAllBy"
                        + formatToJavaMethod(fkField.getName(true)), new String[] {
                    "int"
                }, new String[] {
                    fkField.getName()
                }, null, "return findRecordsByValue("
                        + table.getName(true) + ".C_" + formatConstant(fkField.getName())
                        + ", new Integer(" + fkField.getName() + "));");
        }
    }

    /**
     * @return the class name of the Manager
     */
    public String getClassName(Table table)
    {
        // For a table whose getName(true) gives X, this returns XManager.
        return table.getName(true) + "Manager";
    }

    /**
     * Testing method
     */
    public static void main(String[] args)
    {
        // Builds a four-field sample table in memory and prints the rendered class; nothing is
        // written to a file.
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

        HibernateManagerClassRenderer cr = new HibernateManagerClassRenderer();

        cr.generateObjectCode(t, "com.bla", "", "", null);

        System.out.println(cr);
    }
}
