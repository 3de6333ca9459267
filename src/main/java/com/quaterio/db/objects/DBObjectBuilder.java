package com.quaterio.db.objects;

import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Table;
import com.quaterio.db.schema.View;

import java.io.PrintStream;

/**
 * A DBObjectBuilder takes a table or view from the database schema model and writes
 * the source files of its classes.  Every build method returns true if successful.
 */
public interface DBObjectBuilder {
    public String getName();
    
    /**
     * @return the number of files written by the last build
     */
    public int getNumberFilesGenerated();
    
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir);
    
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir, PrintStream psLog);
    
    public boolean build(DatabaseSchema dbSchema, Table table, String packageName, String outDir, String author, String version, PrintStream psLog);
    
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir);
    
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir, PrintStream psLog);
    
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir, String author, String version, PrintStream psLog);
}
