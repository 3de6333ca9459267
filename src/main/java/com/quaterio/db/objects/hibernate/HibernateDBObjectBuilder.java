package com.quaterio.db.objects.hibernate;

import com.quaterio.db.objects.DBObjectBuilder;
import com.quaterio.db.schema.DatabaseSchema;
import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.db.schema.View;

import java.io.File;
import java.io.PrintStream;

/**
 * HibernateDBObjectBuilder - responsible for taking a table or view from the
 * database schema model, and turning it into a set of useful objects (record
 * classes)
 */
public class HibernateDBObjectBuilder implements DBObjectBuilder
{
    /**
     * Display name returned by getName().
     */
    public static final String NAME = "Hibernate Class Renderer";

    /**
     * One renderer per kind of generated file. Each is created once and reused by every build
     * call. The shown renderers call reset() at the start of generateObjectCode, so output from an
     * earlier table does not carry over.
     */
    private HibernateBaseManagerClassRenderer baseManagerClass;
    private HibernateManagerClassRenderer managerClass;
    private HibernateBaseRecordClassRenderer baseRecordClass;
    private HibernateRecordClassRenderer recordClass;
    private HibernateViewInterfaceRenderer viewInterface;

    /**
     * Holds only the files written by the most recent build call, not a running total.
     */
    private int filesGenerated;

    public HibernateDBObjectBuilder()
    {
        super();
        this.baseManagerClass = new HibernateBaseManagerClassRenderer();
        this.managerClass = new HibernateManagerClassRenderer();
        this.baseRecordClass = new HibernateBaseRecordClassRenderer();
        this.recordClass = new HibernateRecordClassRenderer();
        this.viewInterface = new HibernateViewInterfaceRenderer();
        this.filesGenerated = 0;
    }

    /**
     * This will build Manager and Record classes for the Table and also their
     * Base classes based on the provided information.
     * 
     * @param dbSchema instance of the full database schema
     * @param table table to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, Table table,
            String packageName, String outDir)
    {
        // Delegates with a null log, so output goes to System.out.
        return build(dbSchema, table, packageName, outDir, null);
    }

    /**
     * This will build Manager and Record classes for the Table and also their
     * Base classes based on the provided information.
     * 
     * @param dbSchema instance of the full database schema
     * @param table table to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * @param psLog log to send output to, or null to use default(console)
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, Table table,
            String packageName, String outDir, PrintStream psLog)
    {
        // Author and version default to empty strings in the generated header.
        return build(dbSchema, table, packageName, outDir, "", "", psLog);
    }

    /**
     * This will build Manager and Record classes for the Table and also their
     * Base classes based on the provided information.
     * 
     * @param dbSchema instance of the full database schema
     * @param table table to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * @param author Author option text
     * @param version class version
     * @param psLog log to send output to, or null to use default(console)
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, Table table,
            String packageName, String outDir, String author, String version,
            PrintStream psLog)
    {
        // This is reset on every call, so getNumberFilesGenerated reports this build only. A null
        // table returns false with the count left at 0.
        filesGenerated = 0;

        // If no print stream, then use the console
        if (psLog == null)
            psLog = System.out;

        psLog.println("Generating record classes...");

        // Make sure the table is not null
        if (table != null)
        {
            psLog.println("Table: " + table.getName());
            psLog.println("Object Package: " + packageName);
            psLog.println("Output Directory: " + outDir);
            psLog.print("\n");

            // Append a dir char if the input directory does not end with one
            char lastDirChar = outDir.charAt(outDir.length() - 1);

            // outDir must be non-empty, since charAt(length() - 1) throws on "". File names are
            // built by plain concatenation, so without a trailing separator "out" + "X.java" would
            // become "outX.java". A path starting with '/' gets '/', as in "/tmp/gen" to
            // "/tmp/gen/". Anything else gets the system's separator, as in "c:\\gen" to "c:\\gen\\"
            // on Windows or "gen" to "gen/" elsewhere.
            if (lastDirChar != '\\' && lastDirChar != '/')
            {
                // Check which dir char to append
                if (outDir.charAt(0) == '/')
                    outDir += "/";
                else
                    outDir += File.separator;
            }

            // Create the filenames
            String baseManagerFileName = outDir + baseManagerClass.getClassName(table) + ".java";
            // The Manager and Record file names come from the same getClassName each renderer uses
            // for its class header, so each public class and its .java file share one name.
            String managerFileName = outDir + managerClass.getClassName(table) + ".java";
            String baseRecordFileName = outDir + baseRecordClass.getClassName(table) + ".java";
            String recordFileName = outDir + recordClass.getClassName(table) + ".java";

            // Now, create the files
            File baseManagerFile = new File(baseManagerFileName);
            File managerFile = new File(managerFileName);
            File baseRecordFile = new File(baseRecordFileName);
            File recordFile = new File(recordFileName);

            // See if the file exists
            if (baseManagerFile.exists())
            {
                psLog.print("\n");
                psLog.println("\nBase Manager class [" + baseManagerFile.getPath()
                        + "] already exists... overwritting...");
            }

            // The Base Manager is always regenerated. If the file exists it is overwritten; the
            // check above only changes the log.
            psLog.println("\nGenerating Base Manager class [" + baseManagerFile.getPath() + "].");
            baseManagerClass.generateObjectCode(table, packageName, author, version, psLog);
            baseManagerClass.writeToFile(baseManagerFile);
            filesGenerated++;

            // See if the file exists
            if (!managerFile.exists())
            {
                // The Manager file is written only when absent. An existing one is left untouched
                // and is not counted.
                psLog.println("\nGenerating Manager class [" + managerFile.getPath() + "].");
                psLog.print("\n");
                managerClass.generateObjectCode(table, packageName, author, version, psLog);
                managerClass.writeToFile(managerFile);
                filesGenerated++;
            }
            else
                psLog.println("\nManager class [" + managerFile.getPath()
                        + "] already exists... skipping...");

            // See if the file exists
            if (baseRecordFile.exists())
            {
                psLog.print("\n");
                psLog.println("\nBase Record class [" + baseRecordFile.getPath()
                        + "] already exists... overwritting...");
            }

            // Like the Base Manager, this is always overwritten. It is the only renderer here that
            // receives dbSchema.
            psLog.println("\nGenerating Base Record class [" + baseRecordFile.getPath() + "].");
            baseRecordClass.generateObjectCode(dbSchema, table, packageName, author, version, psLog);
            baseRecordClass.writeToFile(baseRecordFile);
            filesGenerated++;

            // See if the file exists
            if (!recordFile.exists())
            {
                // The Record file is written only when absent, the same rule as the Manager.
                psLog.println("\nGenerating Record class [" + recordFile.getPath() + "].");
                psLog.print("\n");
                recordClass.generateObjectCode(table, packageName, author, version, psLog);
                recordClass.writeToFile(recordFile);
                filesGenerated++;
            }
            else
                psLog.println("\nRecord class [" + recordFile.getPath()
                        + "] already exists... skipping...");

            psLog.println("\n");
            psLog.println("\nFinished!");
        }
        else
        {
            // A null table writes nothing and returns false.
            psLog.println("ERROR: Table is null");
            return false;
        }

        // filesGenerated ends between 2 and 4. An empty directory yields 4. A rerun where the
        // Manager and Record files already exist yields 2.
        return true;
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

        HibernateDBObjectBuilder ob = new HibernateDBObjectBuilder();

        ob.build(null, t, "com.bla", "c:\\");
    }

    /**
     * @return the name of this builder
     */
    @Override
    public String getName()
    {
        return NAME;
    }

    /**
     * @return the number of files generated
     */
    @Override
    public int getNumberFilesGenerated()
    {
        // Reflects only the last build call, whether it was for a table or a view.
        return this.filesGenerated;
    }

    /**
     * This will build an interface for the View based on the provided
     * information.
     * 
     * @param dbSchema instance of the full database schema
     * @param view view to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir)
    {
        return build(dbSchema, view, packageName, outDir, null);
    }

    /**
     * This will build an interface for the View based on the provided
     * information.
     * 
     * @param dbSchema instance of the full database schema
     * @param view view to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * @param psLog log to send output to, or null to use default(console)
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir,
            PrintStream psLog)
    {
        return build(dbSchema, view, packageName, outDir, "", "", psLog);
    }

    /**
     * This will build an interface for the View based on the provided
     * information.
     * 
     * @param dbSchema instance of the full database schema
     * @param view view to generate the objects for
     * @param packageName name of the package to place the class in
     * @param outDir directory to generate the files in
     * @param author Author option text
     * @param version class version
     * @param psLog log to send output to, or null to use default(console)
     * 
     * @return build status - true if successful, else false
     */
    @Override
    public boolean build(DatabaseSchema dbSchema, View view, String packageName, String outDir,
            String author, String version, PrintStream psLog)
    {
        // A view build writes exactly one file, so a successful call leaves the count at 1.
        this.filesGenerated = 0;

        // If no print stream, then use the console
        if (psLog == null)
            psLog = System.out;

        psLog.println("Generating record classes...");

        // Make sure the view is not null
        if (view != null)
        {
            psLog.println("View: " + view.getName());
            psLog.println("Object Package: " + packageName);
            psLog.println("Output Directory: " + outDir);
            psLog.print("\n");

            // Append a dir char if the input directory does not end with one
            char lastDirChar = outDir.charAt(outDir.length() - 1);

            // Same separator rule and non-empty requirement as the table build.
            if (lastDirChar != '\\' && lastDirChar != '/')
            {
                // Check which dir char to append
                if (outDir.charAt(0) == '/')
                    outDir += "/";
                else
                    outDir += File.separator;
            }

            // Create the filenames
            String viewFilename = outDir + viewInterface.getClassName(view) + ".java";

            // Now, create the file
            File viewFile = new File(viewFilename);

            // See if the file exists
            if (viewFile.exists())
            {
                psLog
                        .println("\nView Interface [" + viewFile.getPath()
                                + "] already exists... overwritting...");
            }

            psLog.println("\nGenerating View Interface [" + viewFile.getPath() + "].");
            psLog.print("\n");
            // There is no keep-if-exists branch here, unlike the Manager and Record classes. The
            // view interface is overwritten on every run.
            viewInterface.generateObjectCode(view, packageName, author, version, psLog);
            viewInterface.writeToFile(viewFile);
            filesGenerated++;

            psLog.println("\n");
            psLog.println("\nFinished!");
        }
        else
        {
            psLog.println("ERROR: View is null");
            return false;
        }

        return true;
    }
}
