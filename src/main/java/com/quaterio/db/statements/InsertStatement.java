/*
 * Builds the text of an SQL INSERT from column/value pairs. Each addField call turns its value
 * into literal text at once and appends the column name and that text to two parallel lists;
 * generateStatement later joins both lists into one statement. Strings are wrapped in single
 * quotes with inner quotes doubled, dates go through a shared quoted formatter, booleans become
 * quoted "1" or "0", and other objects use toString. The static format helpers can also be used on
 * their own.
 */
package com.quaterio.db.statements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Create an SQL INSERT statement
 */
public class InsertStatement
{
	/**
	 * Each doubled quote in the pattern is a literal single quote, so formatted dates come out
	 * already quoted as SQL text.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat( "''yyyy-MM-dd HH:mm:ss''" );
	private String tableName;
	/**
	 * Kept parallel with values: every addField appends to both, so index i of each list belongs
	 * to the same column.
	 */
	private ArrayList fields = new ArrayList();
	private ArrayList values = new ArrayList();
	
	public InsertStatement( String tableName )
	{
		this.tableName = tableName;
	}
	
	public void addField( String columnName, Object value )
	{
		// A null value stores this empty text, so the column gets nothing between its commas in
		// the VALUES list.
		String valueString = "";
		if( value != null ) {
			if( value instanceof String ) {
				// Quotes are doubled and the whole is wrapped, e.g. O'Brien becomes 'O''Brien'.
				valueString = formatString((String)value, true);
			} else {
				// Numbers are written unquoted, e.g. Integer 30 gives 30.
				valueString = value.toString();
			}
		}
		
		fields.add( columnName );
		values.add( valueString );
	}
	
	public void addField( String columnName, boolean value )
	{
		// formatBoolean returns a String, which the Object overload then quotes: true becomes '1'.
		addField( columnName, formatBoolean(new Boolean(value)) );
	}
	
	public void addField( String columnName, int value )
	{
		addField( columnName, new Integer( value ) );
	}
	
	public void addField( String columnName, float value )
	{
		addField( columnName, new Float( value ) );
	}
	
	public void addField( String columnName, double value )
	{
		addField( columnName, new Double( value ) );
	}
	
	public void addField( String columnName, Date value )
	{
		// formatDate already yields quoted text (or '' for null or epoch zero), so it is stored
		// directly rather than passed through the Object overload.
		String dateString = formatDate( value );
		
		fields.add( columnName );
		values.add( dateString );
	}
	
	/**
	 * Names are appended as given, unescaped; main's example yields INSERT INTO People (LastName,
	 * Age) VALUES ('Doe', 30).
	 */
	public String generateStatement()
	{
		StringBuffer statement = new StringBuffer();
		
		statement.append( "INSERT INTO " ).append( tableName ).append( " (" );
		
		for( int i=0; i<fields.size(); i++ ) {
			String field = (String)fields.get( i );
			
			if( i > 0 ) {
				statement.append( ", " );
			}
		
			statement.append(field);
		}
		
		statement.append( ") VALUES (" );
		
		for( int i=0; i<values.size(); i++ ) {
			String value = (String)values.get( i );
			
			if( i > 0 ) {
				statement.append( ", " );
			}
			
			statement.append(value);
		}
		
		statement.append( ")" );
		
		return statement.toString();
	}
	
	public String toString()
	{
		return generateStatement();
	}
	
	public static final String formatString( String str )
	{
		return formatString( str, true );
	}
	
	public static String formatString( String str, boolean wrap )
	{
		// A null str throws NullPointerException here.
		int length = str.length();
		char [] input = str.toCharArray();
		
		// Room for the two wrapping quotes; the buffer grows if quotes are doubled.
		StringBuffer temp = new StringBuffer( length + 2 );
		
		if( wrap ) {
    		temp.append('\'');
		}
		
		// Replace each single quote with two
		for( int i=0; i<length; i++ ) {
			if( input[i] == '\'' ) {
				temp.append( '\'' );
			}
			temp.append( input[i] );
		}
		
		if( wrap ) {
    		temp.append('\'');
		}
		
		return temp.toString();
	}
	
	public static String formatDate( Date date )
	{
		// A time of exactly zero (the epoch) is treated like null and gives an empty quoted
		// literal.
		return ( date != null && date.getTime() != 0 )?
			format.format( date ) : "''";
	}
	
	public static String formatBoolean( Boolean value )
	{
		// A null Boolean throws NullPointerException.
		return ( value.booleanValue() )? "1" : "0";
	}
	
	/**
	 * Unlike addField, null maps to NULL here, and non-string, non-date, non-boolean values are
	 * returned unchanged as objects.
	 */
	public static Object formatObject( Object value )
	{
		if (value == null)
		{
			return "NULL";
		}
		else if (value instanceof String)
		{
			return formatString( (String)value);
		}
		else if (value instanceof Date)
		{
			return formatDate( (Date)value );
		}
		else if (value instanceof Boolean)
		{
			return formatBoolean( (Boolean)value );
		}
		else
		{
			return value;
		}
	}
	
	
	public static void main( String [] args )
	{
		InsertStatement ins = new InsertStatement( "People" );
		ins.addField( "LastName", "Doe" );
		ins.addField( "Age", 30 );
		
		System.out.println( ins );
	}
}
