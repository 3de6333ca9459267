package com.quaterio.components;

/**
 * An item of a JLookupComboBox: an ID and the value it stands for. Its toString is what the
 * list shows.
 */
public interface ListItem {
	public int getID();

	public void setID(int id);

	public Object getValue();

	public void setValue(Object value);
}
