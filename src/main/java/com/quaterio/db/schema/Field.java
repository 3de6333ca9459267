package com.quaterio.db.schema;

import java.util.Date;

/**
 * 
 * A field (column) of a table in the XML schema
 * 
 *
 */
public class Field {

	private String name;
	private String type;
	private int size=0;
	private boolean nullable=true;
	private String defaultValue=null;
	private boolean primaryKey=false;
	private boolean lastModifiedField=false;
	private String foreignKeyTable=null;
	private int foreignKeyType=0;

	/**
	 * @param name Column name
	 * @param type SQL type name as in java.sql.Types (INTEGER, VARCHAR, TIMESTAMP, ...)
	 */
	public Field(String name,String type) {
		this.name=name;
		this.type=type;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param javaStyle true for the Java variable name (lastName, poID, id for ID)
	 */
	public String getName(boolean javaStyle) {
		if(!javaStyle) {
			return name;
		}
		String className=Table.toJavaName(name);
		return className.substring(0,1).toLowerCase()+className.substring(1);
	}

	/**
	 * Returns the Java type of the field's values, from its SQL type.
	 */
	public Class getJavaType() {
		String t=type.toUpperCase();
		if(t.equals("INTEGER")||t.equals("INT")||t.equals("SMALLINT")||t.equals("TINYINT")) {
			return int.class;
		}
		if(t.equals("BIGINT")) {
			return long.class;
		}
		if(t.equals("FLOAT")||t.equals("REAL")) {
			return float.class;
		}
		if(t.equals("DOUBLE")||t.equals("DECIMAL")||t.equals("NUMERIC")) {
			return double.class;
		}
		if(t.equals("BIT")||t.equals("BOOLEAN")) {
			return boolean.class;
		}
		if(t.equals("DATE")||t.equals("TIME")||t.equals("TIMESTAMP")) {
			return Date.class;
		}
		return String.class;
	}

	/**
	 * Returns the class assigned to the field's values in generated code.
	 */
	public Class getAssignedClass() {
		return getJavaType();
	}

	/**
	 * Returns the type name written into a Hibernate mapping.
	 */
	public String getJdbcType() {
		Class javaType=getJavaType();
		if(javaType==int.class) {
			return "integer";
		}
		if(javaType==Date.class) {
			return type.toLowerCase();
		}
		if(javaType==String.class) {
			return "string";
		}
		// long, float, double and boolean carry the same name
		return javaType.getName();
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isLastModifiedField() {
		return lastModifiedField;
	}

	public void setLastModifiedField(boolean lastModifiedField) {
		this.lastModifiedField = lastModifiedField;
	}

	/**
	 * @return the name of the table this field refers to, or null
	 */
	public String getForeignKeyTable() {
		return foreignKeyTable;
	}

	public void setForeignKeyTable(String foreignKeyTable) {
		this.foreignKeyTable = foreignKeyTable;
	}

	/**
	 * @return 20 for one-to-one, 30 for master-detail, 0 for none
	 */
	public int getForeignKeyType() {
		return foreignKeyType;
	}

	public void setForeignKeyType(int foreignKeyType) {
		this.foreignKeyType = foreignKeyType;
	}
}
