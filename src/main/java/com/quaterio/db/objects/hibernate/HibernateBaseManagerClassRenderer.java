/*
 * Builds the source of a manager class for one table. generateObjectCode emits headers, the
 * package, imports, a class extending BaseManager with a DBManager constructor, and methods that
 * call inherited finder and factory methods and cast their results to the table's record class.
 * addForeignKeyFindAllBys then adds a collection finder for each field with the foreign key type
 * it tests. Progress lines go to the log stream, or to standard output when it is null.
 */
package com.quaterio.db.objects.hibernate;

import com.quaterio.db.schema.Field;
import com.quaterio.db.schema.Table;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Iterator;

/**
 *	This is the default Base ClassRenderer for a Manager object.
 */
public class HibernateBaseManagerClassRenderer extends ClassRenderer
{
	public void generateObjectCode( Table table, String packageName, String authorName, String version, PrintStream psLog )
	{
		reset();

		if ( psLog == null )
			psLog = System.out;

		psLog.println( "Generating Manager class..." );

		//CVS ID Comment
		addDefaultCVSFileHeaderComment();

		//Class Header Comment
		Calendar today = Calendar.getInstance();
		int year = today.get( Calendar.YEAR );
		addDefaultClassHeaderComment( 	"Manager for class records.", 
			"Copyright " + year + ", all rights reserved.", authorName, version, true );

		//Package
		psLog.println( "Generating package..." );
		if ( packageName != null )
		{
			setPackageName( packageName );
		}

		//Imports
		psLog.println( "Generating imports..." );
		addImport( "java.sql.*" );
		addImport( "java.util.Collection" );
		addImport( "com.quaterio.db.*" );
		addImport( "com.quaterio.db.objects.*" );

		//Class Name
		psLog.println( "Generating class name..." );
		setClassHeader( getClassName( table ), "BaseManager", null );

		//Constructors
		psLog.println( "Generating constructors..." );
		addConstructor( new String[] { "DBManager" }, new String[] { "dbm" }, null, null, true, false );

		//Methods
		psLog.println( "Generating methods..." );

		// This is the record class name. The generated methods cast inherited BaseRecord results
		// to it, and getClassName appends Manager to the same name.
		String recordName = table.getName( true );

		// The body rebuilds the class name instead of calling getClassName, so both must keep the
		// same Manager suffix.
		addMethod(	"public", "static " + getClassName( table ), "getInstance", 
									new String[] { "DBManager" }, new String[] { "dbm" }, null, 
									"return new " + table.getName( true ) + "Manager(dbm);" );

		addMethod(	"public", "String", "getIDColumnName", null, null, null, "return " + recordName + ".getIDColumnName();" );

		addMethod(	"public", recordName, "findByID", new String[] { "int" }, new String[] { "id" }, "SQLException", "return (" + recordName + ") findRecordByID(id);" );

		addMethod(	"public", recordName, "connect", new String[] { recordName }, new String[] { "data" }, null, "return (" + recordName + ") super.connect(data);" );

		addMethod(	"public", recordName, "getNewRecord", null, null, null, "return (" + recordName + ") createNewRecord();" );

		addMethod(	"protected", "BaseRecord", "getRecord", null, null, null, "return new " + recordName + "();" );

		// Public typed overload that delegates to the inherited two-argument getRecord, always
		// passing true.
		addMethod(	"public", recordName, "getRecord", 
					new String[] { "RecordCore" }, new String[] { "core" }, "IllegalArgumentException, SQLException", "return (" + recordName + ") getRecord(core, true);" );

		addForeignKeyFindAllBys( table );

		psLog.println( "Generation complete!" );
	}

	/**
	 * Visits the table's fields in iteration order. Fields with any other foreign key type produce
	 * no method.
	 */
	private void addForeignKeyFindAllBys( Table table )
	{
		//Check to see if the field is declared as a ForeignKey
		Iterator itr = table.getFields().iterator();

		while ( itr.hasNext() )
		{
			Field fkField = (Field)itr.next();
			int fkType = fkField.getForeignKeyType();
			//Is the foreign key type a OneToMany?
			if ( fkType == 30 )
			{
				// The generated finder takes an int named after the raw field name, boxes it as an
				// Integer and matches it against the record class's C_ constant for that field.
				addMethod( 	"public", "Collection", "findAllBy" + formatToJavaMethod( fkField.getName( true ) ), 
							new String[] { "int" }, new String[] { fkField.getName() }, null, 
							"return findRecordsByValue(" + table.getName( true ) + ".C_" + 
							formatConstant( fkField.getName() ) + ", new Integer(" + fkField.getName() + "));" );

			}
		}
	}

	/**
	 *	The class name is the table's name followed by "Manager"
	 */
	public String getClassName( Table table )
	{
		return table.getName( true ) + "Manager";
	}
}
