package com.quaterio.db.schema;

/**
 * 
 * A field (column) of a view in the XML schema
 * 
 *
 */
public class ViewField {

	private String name;
	private String type;

	/**
	 * @param name Column name
	 * @param type SQL type name, may be empty
	 */
	public ViewField(String name,String type) {
		this.name=name;
		this.type=type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
