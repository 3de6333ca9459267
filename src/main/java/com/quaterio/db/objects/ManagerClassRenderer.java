package com.quaterio.db.objects;

import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;

/**
 * The <code>ManagerClassRenderer</code> class generates the manager class of a table.  It
 * extends the generated base manager and is written only once, so code added to it is kept.
 */
public class ManagerClassRenderer extends ClassRenderer {
    
    /**
     * Generates the java source code of the manager class for the given table.
     */
    public void generateObjectCode(Table table, String packageName, String author, String version, PrintStream psLog) {
        reset();
        if(psLog == null) psLog = System.out;
        psLog.println("Generating Manager class...");
        
        addDefaultCVSFileHeaderComment();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        addDefaultClassHeaderComment("Manager for class records.", "Copyright " + year + ", all rights reserved.", author, version, true);
        
        if(packageName != null) setPackageName(packageName);
        addImport("com.quaterio.db.*");
        setClassHeader(getClassName(table), table.getName(true) + "BaseManager", null);
        addConstructor(new String[] { "DBManager" }, new String[] { "dbm" }, null, null, true, false);
        // Hides the base manager's getInstance, so generated records get this class.
        addMethod("public", "static " + getClassName(table), "getInstance", new String[] { "DBManager" }, new String[] { "dbm" }, null, "return new " + getClassName(table) + "(dbm);");
        psLog.println("Generation complete!");
    }
    
    public String getClassName(Table table) {
        return table.getName(true) + "Manager";
    }
}
