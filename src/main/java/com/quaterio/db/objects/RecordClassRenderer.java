package com.quaterio.db.objects;

import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;

/**
 * The <code>RecordClassRenderer</code> class generates the record class of a table.  It
 * extends the generated base record and is written only once, so code added to it is kept.
 */
public class RecordClassRenderer extends ClassRenderer {
    
    /**
     * Generates the java source code of the record class for the given table.
     */
    public void generateObjectCode(Table table, String packageName, String author, String version, PrintStream psLog) {
        reset();
        if(psLog == null) psLog = System.out;
        psLog.println("Generating Record class...");
        
        addDefaultCVSFileHeaderComment();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        addDefaultClassHeaderComment("Record class for the " + table.getName(true) + " Table.", "Copyright " + year + ", all rights reserved.", author, version, true);
        
        if(packageName != null) setPackageName(packageName);
        setClassHeader(getClassName(table), table.getName(true) + "BaseRecord", null);
        addDefaultConstructor();
        psLog.println("Generation complete!");
    }
    
    /**
     * The record class has the table's name, the name the generated managers use.
     */
    public String getClassName(Table table) {
        return table.getName(true);
    }
}
