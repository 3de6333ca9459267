package com.quaterio.db.schema;

/**
 * 
 * A foreign key of a database: a column of a table referring to a column of another table
 * 
 *
 */
public class ForeignKey {

	private String table;
	private String column;
	private String referencedTable;
	private String referencedColumn;

	public ForeignKey(String table,String column,String referencedTable,String referencedColumn) {
		this.table=table;
		this.column=column;
		this.referencedTable=referencedTable;
		this.referencedColumn=referencedColumn;
	}

	public String getTable() {
		return table;
	}

	public String getColumn() {
		return column;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public String getReferencedColumn() {
		return referencedColumn;
	}

	/**
	 * Shown in the database tree, for example PO_LINE.PO_ID -> PO.ID
	 */
	public String toString() {
		return table+"."+column+" -> "+referencedTable+"."+referencedColumn;
	}
}
