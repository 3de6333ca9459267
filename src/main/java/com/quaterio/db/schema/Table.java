package com.quaterio.db.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * A table of the XML schema: its fields and the rows to insert
 * 
 *
 */
public class Table {

	private String name;
	private List fields=new ArrayList();
	private List inserts=new ArrayList();

	public Table(String name) {
		this.name=name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param javaStyle true for the Java class name (PurchaseOrder for PURCHASE_ORDER)
	 */
	public String getName(boolean javaStyle) {
		if(!javaStyle) {
			return name;
		}
		return toJavaName(name);
	}

	/**
	 * Joins the parts of a name split at underscores, each with a capital first letter;
	 * parts written all in capitals are lower-cased first (ORDER_ITEM gives OrderItem,
	 * shipToCountryID gives ShipToCountryID).
	 */
	static String toJavaName(String name) {
		StringBuffer javaName=new StringBuffer();
		String[] parts=name.split("_");
		for(int i=0; i<parts.length; i++) {
			String part=parts[i];
			if(part.length()==0) {
				continue;
			}
			if(part.equals(part.toUpperCase())) {
				part=part.toLowerCase();
			}
			javaName.append(part.substring(0,1).toUpperCase()).append(part.substring(1));
		}
		return javaName.toString();
	}

	public void addField(Field field) {
		fields.add(field);
	}

	public List getFields() {
		return fields;
	}

	/**
	 * @return the field of that name (ignoring case), or null
	 */
	public Field getField(String fieldName) {
		Iterator itr=fields.iterator();
		while(itr.hasNext()) {
			Field field=(Field)itr.next();
			if(field.getName().equalsIgnoreCase(fieldName)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * @return the fields that refer to the given table
	 */
	public List getForeignKeyFields(String tableName) {
		List fkFields=new ArrayList();
		Iterator itr=fields.iterator();
		while(itr.hasNext()) {
			Field field=(Field)itr.next();
			if(field.getForeignKeyTable()!=null&&field.getForeignKeyTable().equalsIgnoreCase(tableName)) {
				fkFields.add(field);
			}
		}
		return fkFields;
	}

	/**
	 * Adds a row to insert: field name to value, in field order.
	 */
	public void addInsert(Map row) {
		inserts.add(row);
	}

	/**
	 * @return the rows to insert, each a Map of field name to value
	 */
	public List getInserts() {
		return inserts;
	}
}
