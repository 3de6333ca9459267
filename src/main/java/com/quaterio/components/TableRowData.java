package com.quaterio.components;

/**
 * One row of a table's data, as DBManager.fillWindowedList lists it.
 */
public interface TableRowData {
	/**
	 * @return The value in the given column, counted from 0.
	 */
	public Object getValue(int column);
}
