/*
 * Holds a named view of the schema: its fields in the order they are added and its SELECT text,
 * which stays null until setSelect is called.
 */
package com.quaterio.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A view of the XML schema: its fields and its SELECT
 * 
 *
 */
public class View {

	private String name;
	private List viewFields=new ArrayList();
	private String select;

	public View(String name) {
		this.name=name;
	}

	public String getName() {
		return name;
	}

	public void addViewField(ViewField viewField) {
		viewFields.add(viewField);
	}

	public List getViewFields() {
		return viewFields;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}
}
