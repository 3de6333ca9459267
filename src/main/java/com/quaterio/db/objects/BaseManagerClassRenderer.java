/*
 * Writes the Java source of a generated "<table>BaseManager" class through the ClassRenderer
 * builder calls, logging each stage to psLog. generateObjectCode adds, in order: header comments,
 * package, imports, a class header extending BaseManager, a DBManager constructor, and fixed
 * methods that cast BaseManager's results to the record type. It then appends one finder for each
 * foreign-key field of type 30. Because it calls reset() first, one renderer can be reused for
 * several tables.
 */
package com.quaterio.db.objects;

import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Iterator;

/**
 * The <code>BaseManagerClassRenderer</code> class can generate a base manager class
 * file from a <code>Table</code> object.  This makes it easy to just pass in variables
 * that are used in the class.
 */
public class BaseManagerClassRenderer extends ClassRenderer {
    /**
     * Creates a new instance of <code>BaseManagerClassRenderer</code> without a table to render from.
     */
    public BaseManagerClassRenderer() {
    }
    
    
    /**
     * Generates the java source code of the base manager class for the given table.
     */
    public void generateObjectCode(Table table, String packageName, String author, String version, PrintStream psLog) {
        // Clears whatever an earlier call built, so the output covers only this table.
        reset();
        // A null log falls back to standard output, as in main below.
        if(psLog == null) psLog = System.out;
        psLog.println("Generating Base Manager class...");
        // copyright info
        
        addDefaultCVSFileHeaderComment();
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        addDefaultClassHeaderComment("Base Manager for class records.  WARNING: Do NOT code in this file... it will be overwritten by generator.  Write code in the Manager file.",
            "Copyright " + year + ", all rights reserved.", author, version,true);
        
        // package
        psLog.println("Generating package...");
        // With a null package name no package is set.
        if(packageName != null) setPackageName(packageName);
       
        // imports
        psLog.println("Generating imports...");
        addImport("java.sql.*");
        addImport("java.util.Collection");
        addImport("com.quaterio.db.*");
        addImport("com.quaterio.db.objects.*");
        
        // class
        psLog.println("Generating class name...");
        // If table.getName(true) gives PO, the generated class is POBaseManager and extends
        // BaseManager.
        setClassHeader(getClassName(table), "BaseManager", null);
       
        // constructors
        psLog.println("Generating constructors...");
        addConstructor(new String[] { "DBManager" }, new String[] { "dbm" }, null, null, true, false);
        
        // methods
        psLog.println("Generating methods...");
        // The table's rendered name also serves as the record class name in every cast and factory
        // below.
        String recordName = table.getName(true);
        // The static getInstance builds the "<name>Manager" subclass but declares the
        // "<name>BaseManager" type as its return.
        addMethod("public", "static " + getClassName(table), "getInstance", new String[] { "DBManager" }, new String[] { "dbm" }, null, "return new " + table.getName(true) + "Manager(dbm);");     
        
        // The generated code delegates to a static getIDColumnName on the record class.
        addMethod("public", "String", "getIDColumnName", null, null, null, "return " + recordName + ".getIDColumnName();");     
           
        
        addMethod("public", recordName, "findByID", new String[] { "int" }, new String[] { "id" }, "SQLException","return (" + recordName + ") findRecordByID(id);");
        addMethod("public", recordName, "connect", new String[] { recordName }, new String[] { "data" }, null, "return (" + recordName + ") super.connect(data);");
        
        addMethod("public", recordName, "getNewRecord", null, null, null, "return (" + recordName + ") createNewRecord();");
        // This generated method supplies the abstract record factory that BaseManager needs.
        addMethod("protected", "BaseRecord", "getRecord", null, null, null, "return new " + recordName + "();");
        addMethod("public", recordName, "getRecord", new String[] { "RecordCore" }, new String[] { "core" }, "IllegalArgumentException, SQLException", "return (" + recordName + ") getRecord(core, true);");
        
        addForeignKeyFindAllBys(table);
        psLog.println("Generation complete!");
    }
    // Adds a findAllByXXX finder for every field of foreign key type 30.
    private void addForeignKeyFindAllBys(Table table) {
        Iterator itr = table.getFields().iterator();
        while(itr.hasNext()) {
            Field fkField = (Field) itr.next();
            int fkType = fkField.getForeignKeyType();
            if(fkType == 30) {
                // The method name comes from formatToJavaMethod(getName(true)), and the parameter
                // is named after the raw field name. The body boxes the int and passes the record
                // class's "C_" constant, built by formatConstant, to findRecordsByValue.
                addMethod("public", "Collection", "findAllBy" + formatToJavaMethod(fkField.getName(true)), new String[] { "int" }, new String[] { fkField.getName() }, null, "return findRecordsByValue(" + table.getName(true) + ".C_" + formatConstant(fkField.getName()) + ", new Integer(" + fkField.getName() + "));");
            }
        }
    }
    public String getClassName(Table table) {
        return table.getName(true) + "BaseManager";
    }
    
    /**
     * Builds a sample PO table with four fields, renders it with a ManagerClassRenderer using
     * package com.bla, empty author and version and a null log, then prints the result.
     */
    public static void main(String[] args) {
        Table t = new Table("PO");
        Field f = new Field("shipToCountryID", "INTEGER");
        Field f2 = new Field("lastName", "VARCHAR");
        Field f3 = new Field("birthDate", "DATE");
        Field f4 = new Field("happy", "BIT");
        // Only the VARCHAR field gets an explicit size, 60.
        f2.setSize(60);
        t.addField(f);
        t.addField(f2);
        t.addField(f3);
        t.addField(f4);
        
        ManagerClassRenderer cr = new ManagerClassRenderer();
        cr.generateObjectCode(t, "com.bla", "","", null);
        System.out.println(cr);
    }
    
}
