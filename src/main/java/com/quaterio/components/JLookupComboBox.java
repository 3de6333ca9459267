package com.quaterio.components;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A combo box of ListItems.
 */
public class JLookupComboBox extends JComboBox {
	/**
	 * Replaces the items with the given list of ListItems.
	 */
	public void setRefillData(List items) {
		removeAllItems();
		Iterator itr = items.iterator();
		while(itr.hasNext())
			addItem(itr.next());
	}

	/**
	 * Returns the value of the selected item, or null when nothing is selected.
	 */
	public Object getSelectedValue() {
		ListItem item = (ListItem)getSelectedItem();
		return (item != null) ? item.getValue() : null;
	}
}
