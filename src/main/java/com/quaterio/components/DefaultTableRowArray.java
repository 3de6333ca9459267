package com.quaterio.components;

/**
 * A TableRowData that holds its values in an array.
 */
public class DefaultTableRowArray implements TableRowData {
	private Object[] values;

	public DefaultTableRowArray(Object[] values) {
		this.values = values;
	}

	public Object getValue(int column) {
		return values[column];
	}
}
