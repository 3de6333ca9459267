package com.quaterio.db.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * The tables and views of an XML schema, in schema order
 * 
 *
 */
public class DatabaseSchema {

	private List tables=new ArrayList();
	private List views=new ArrayList();

	public void addTable(Table table) {
		tables.add(table);
	}

	public List getTables() {
		return tables;
	}

	/**
	 * @return the table of that name (ignoring case), or null
	 */
	public Table getTable(String name) {
		Iterator itr=tables.iterator();
		while(itr.hasNext()) {
			Table table=(Table)itr.next();
			if(table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		return null;
	}

	public void addView(View view) {
		views.add(view);
	}

	public List getViews() {
		return views;
	}
}
