/*
 * Builds the source of a public interface of string constants for one database view.
 * generateObjectCode adds header comments, the package and the interface header, and a VIEW
 * constant holding the view name. It then adds one C_ and one FULL_C_ constant per view field, in
 * the view's field order, logging each stage.
 */
package com.quaterio.db.objects;

import com.quaterio.db.schema.View;
import com.quaterio.db.schema.ViewField;
import com.quaterio.util.ClassRenderer;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;

/**
 *	This is the default ClassRenderer for a View object.
 */
public class ViewInterfaceRenderer extends ClassRenderer
{
	public void generateObjectCode( View view, String packageName, String authorName, String version, PrintStream psLog )
	{
		reset();

		// A null log falls back to standard output, so callers such as main may pass null.
		if ( psLog == null )
			psLog = System.out;

		psLog.println( "Generating View interface..." );

		//CVS ID Comment
		addDefaultCVSFileHeaderComment();

		//Class Header Comment
		Calendar today = Calendar.getInstance();
		addDefaultClassHeaderComment( 	"Accessor for the " + view.getName() + " View.", 
			"Copyright " + today.get( Calendar.YEAR ) + ", all rights reserved.", authorName, version, true );

		//Package
		psLog.println( "Generating package..." );
		if ( packageName != null )
			setPackageName( packageName );

		//Class Name
		psLog.println( "Generating class name..." );
		setClassHeader( PUBLIC_INTERFACE, getClassName( view ), null, null );

		//Constructors
		psLog.println( "Generating constructors..." );

		//Constants
		psLog.println( "Generating constants..." );
		addConstant( String.class, "VIEW", view.getName() );

		//Fields
		psLog.println( "Generating fields..." );
		//Iterate through
		List fields = view.getViewFields();
		for ( int i=0; i < fields.size(); i++ )
		{
			ViewField field = (ViewField)fields.get( i );
			String constName = formatConstant( field.getName() );
			// A field named ID, in any letter case, gets no C_ constant of its own; its FULL_C_
			// constant quotes the field name instead.
			String constRef = "\"" + field.getName() + "\"";
			if ( !field.getName().toUpperCase().equals( "ID" ) )
			{
				addConstant( String.class,	"C_" + constName,
											field.getName() );
				constRef = "C_" + constName;
			}
			// The value is Java expression text, not a literal. For a field named ID it reads
			// VIEW+"."+"ID"; otherwise it ends with the name of the C_ constant.
			addConstant( String.class, "FULL_C_" + constName, "VIEW+\"." + "\"+" + constRef, false );
		}

		psLog.println( "Generation complete!" );
	}

	public String getClassName( View view )
	{
		// Appending an empty string turns a null name into the text "null".
		return view.getName() + "";
	}

	public static void main( String[] args )
	{
		// This sample view includes an ID field, which exercises the branch that skips the C_
		// constant.
		View v = new View( "StinkySummaryView" );
		ViewField f1 = new ViewField( "ID", "" );
		ViewField f2 = new ViewField( "name", "" );
		ViewField f3 = new ViewField( "someDate", "" );
		ViewField f4 = new ViewField( "willDoIt", "" );

		v.addViewField( f1 );
		v.addViewField( f2 );
		v.addViewField( f3 );
		v.addViewField( f4 );

		ViewInterfaceRenderer cr = new ViewInterfaceRenderer();
		cr.generateObjectCode( v, "com.bla", "", "", null );
		System.out.println( cr );
	}
}
