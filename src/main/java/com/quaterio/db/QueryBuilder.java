package com.quaterio.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a SELECT statement from its fields and tables and runs it through a DBManager.
 */
public class QueryBuilder {
	private DBManager manager;
	private List fields = new ArrayList();
	private List tables = new ArrayList();

	public QueryBuilder(DBManager manager) {
		this.manager = manager;
	}

	public void addField(String field) {
		fields.add(field);
	}

	public void addTable(String table) {
		tables.add(table);
	}

	/**
	 * @return The query, for example "SELECT count(*) FROM t".
	 */
	public String toString() {
		StringBuffer select = new StringBuffer("SELECT ");
		for(int i = 0; i < fields.size(); i++) {
			if(i > 0)
				select.append(", ");
			select.append(fields.get(i));
		}
		select.append(" FROM ");
		for(int i = 0; i < tables.size(); i++) {
			if(i > 0)
				select.append(", ");
			select.append(tables.get(i));
		}
		return select.toString();
	}

	public ResultSet executeQuery() throws SQLException {
		return manager.executeQuery(toString());
	}
}
