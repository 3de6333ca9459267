/*
 * Generates Java source for one table or view by driving five renderer objects. Each step asks a
 * renderer for the class name, builds the target File in outDir, has the renderer generate the
 * code and then write it, and counts the file. The short build overloads pass empty author and
 * version strings and a null log, which the full overloads replace with System.out. A table build
 * writes the base manager, manager, base record and record in that order. filesGenerated is reset
 * at the start of each build, so getNumberFilesGenerated reports only the latest call.
 */
package com.quaterio.db.objects;

import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Table;
import com.quaterio.db.schema.View;

import java.io.File;
import java.io.PrintStream;

/**
 * The <code>DefaultDBObjectBuilder</code> class turns a table or view from the database
 * schema model into its classes with the default renderers.  For a table X it writes
 * XBaseManager and XBaseRecord every time, and XManager and X only when they do not
 * exist yet, so code written in them is kept.  For a view it writes an interface.
 */
public class DefaultDBObjectBuilder implements DBObjectBuilder {
    /**
     * Returned by getName to identify this builder.
     */
    public static final String NAME = "Default Class Renderer";
    
    /**
     * The renderers are created once with the builder, so every build on this instance reuses the
     * same renderer objects.
     */
    private BaseManagerClassRenderer baseManagerClass = new BaseManagerClassRenderer();
    private ManagerClassRenderer managerClass = new ManagerClassRenderer();
    private BaseRecordClassRenderer baseRecordClass = new BaseRecordClassRenderer();
    private RecordClassRenderer recordClass = new RecordClassRenderer();
    private ViewInterfaceRenderer viewInterface = new ViewInterfaceRenderer();
    
    /**
     * Files written by the last build call.
     */
    private int filesGenerated = 0;
    
    public String getName() {
        return NAME;
    }
    
    public int getNumberFilesGenerated() {
        return filesGenerated;
    }
    
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir) {
        // Passes a null log, which the full overload replaces with System.out.
        return build(dbSchema, table, packageName, outDir, null);
    }
    
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir, PrintStream psLog) {
        // Author and version default to empty strings in the generated header comments.
        return build(dbSchema, table, packageName, outDir, "", "", psLog);
    }
    
    /**
     * Writes the classes of the table into outDir; packageName is the package of the
     * table's classes.
     */
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir, String author, String version, PrintStream psLog) {
        // Reset before the null check, so a call with a null table reports zero files instead of
        // the previous build's count.
        filesGenerated = 0;
        if(psLog == null) psLog = System.out;
        psLog.println("Generating record classes...");
        if(table == null) {
            psLog.println("ERROR: Table is null");
            return false;
        }
        psLog.println("Table: " + table.getName());
        psLog.println("Object Package: " + packageName);
        psLog.println("Output Directory: " + outDir);
        
        // The base manager is regenerated on every build, replacing any earlier file of that name.
        File baseManagerFile = new File(outDir, baseManagerClass.getClassName(table) + ".java");
        psLog.println("\nGenerating Base Manager class [" + baseManagerFile.getPath() + "].");
        baseManagerClass.generateObjectCode(table, packageName, author, version, psLog);
        baseManagerClass.writeToFile(baseManagerFile);
        filesGenerated++;
        
        File managerFile = new File(outDir, managerClass.getClassName(table) + ".java");
        // Written only when absent. A first build into an empty directory counts 4 files, and a
        // rebuild where the manager and record files already exist counts 2.
        if(!managerFile.exists()) {
            psLog.println("\nGenerating Manager class [" + managerFile.getPath() + "].");
            managerClass.generateObjectCode(table, packageName, author, version, psLog);
            managerClass.writeToFile(managerFile);
            filesGenerated++;
        } else {
            psLog.println("\nManager class [" + managerFile.getPath() + "] already exists... skipping...");
        }
        
        File baseRecordFile = new File(outDir, baseRecordClass.getClassName(table) + ".java");
        psLog.println("\nGenerating Base Record class [" + baseRecordFile.getPath() + "].");
        // The base record renderer is the only one given the whole schema as well as the table.
        baseRecordClass.generateObjectCode(dbSchema, table, packageName, author, version, psLog);
        baseRecordClass.writeToFile(baseRecordFile);
        filesGenerated++;
        
        File recordFile = new File(outDir, recordClass.getClassName(table) + ".java");
        if(!recordFile.exists()) {
            psLog.println("\nGenerating Record class [" + recordFile.getPath() + "].");
            recordClass.generateObjectCode(table, packageName, author, version, psLog);
            recordClass.writeToFile(recordFile);
            filesGenerated++;
        } else {
            psLog.println("\nRecord class [" + recordFile.getPath() + "] already exists... skipping...");
        }
        
        psLog.println("\nFinished!");
        return true;
    }
    
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir) {
        return build(dbSchema, view, packageName, outDir, null);
    }
    
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir, PrintStream psLog) {
        return build(dbSchema, view, packageName, outDir, "", "", psLog);
    }
    
    /**
     * Writes the interface of the view into outDir, over any earlier one.
     */
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir, String author, String version, PrintStream psLog) {
        // As for tables, the count is reset first, and a successful view build always ends at 1.
        filesGenerated = 0;
        if(psLog == null) psLog = System.out;
        psLog.println("Generating record classes...");
        if(view == null) {
            psLog.println("ERROR: View is null");
            return false;
        }
        psLog.println("View: " + view.getName());
        
        File viewFile = new File(outDir, viewInterface.getClassName(view) + ".java");
        psLog.println("\nGenerating View Interface [" + viewFile.getPath() + "].");
        viewInterface.generateObjectCode(view, packageName, author, version, psLog);
        viewInterface.writeToFile(viewFile);
        filesGenerated++;
        
        psLog.println("\nFinished!");
        return true;
    }
}
