package com.quaterio.db.objects;

import com.quaterio.db.DBManager;
import com.quaterio.db.QueryBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The BaseManager class is the abstract class from which almost all
 * manager classes will extend from.  Table managers are used to handle
 * all of the CRUD operations on the table.
 */
public abstract class BaseManager {
    private DBManager dbManager;
    private String tableName;
    private String[] tableColumns;
    
    public static final int ALL_RECORDS = -1;
    /**
     * The subclass's getRecord runs before the subclass constructor body, so it must not rely on
     * subclass fields. Errors are only printed, and tableName and tableColumns then stay null.
     */
    public BaseManager(DBManager dbm) {
        try {
            dbManager = dbm;
            BaseRecord record = getRecord();
            tableName = record.getTableName();
            tableColumns = record.getColumnNames();
            
        } catch (Exception e) {
            System.out.println("Error initializing BaseManager:");
            e.printStackTrace();
        }
        
    }
    
    /**
     * Sub-classes should implement this!  All it needs to do is:<br>
     * protected BaseRecord getRecord() {<br>
     * &nbsp;&nbsp;return new XXXRecord();<br>
     * }
     */
    protected abstract BaseRecord getRecord();
    
    /**
     * Sub-classes should implement this!  All it needs to do is:<br>
     * public String getIDColumnName() {<br>
     * &nbsp;&nbsp;return XXXRecord.getIDColumnName();<br>
     * }
     */
    protected abstract String getIDColumnName();
    
    public final String getTableName() {
        return tableName;
    }
    public final String[] getColumnNames() {
        return tableColumns;
    }
    public final DBManager getManager() {
        return dbManager;
    }
    /**
     * This method should be implemented in the sub-class like so:
     * public Record getNewRecord() {
     *   return (Record) createNewRecord();
     * }
     */
    protected final BaseRecord createNewRecord() {
    	try {
    		// Id 0 takes findRecordByID's branch that returns an empty, connected record.
    		return findRecordByID(0);
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    public final void makeRecordNew(BaseRecord r) {
    	// Zero is the id this class treats as a record not yet stored; see findRecordByID and
    	// isRecordUnique.
    	r.setID(0);
    }

    protected final BaseRecord connect(BaseRecord data) {
        // A record that is already connected is returned as it is, without reconnecting.
        if(data.isConnected()) {
            return data;
        }
        data.connect(getManager());
        return data;
    }
    public final BaseRecord getRecord(RecordCore core, boolean connectRecord) throws IllegalArgumentException {
        try {            
            BaseRecord r = getRecord();
            // With connectRecord false, the record is loaded without a manager.
            r.load(core, connectRecord ? getManager() : null);
            return r;
        } catch(IllegalArgumentException iae) {
            throw iae;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    public final boolean exists(int id) throws SQLException {
        return recordExists(new String[] { getIDColumnName() }, new Object[] { new Integer(id) });
    }
    protected final boolean recordExists(String column, Object value) throws SQLException {
        return recordExists(new String[] { column }, new Object[] { value });
    }
    protected boolean recordExists(String[] columns, Object[] values) throws SQLException {
        // Only the ID column is selected; a null result set counts as no match.
        ResultSet r = dbManager.executeQuery(tableName,
        new String[] { getIDColumnName() }, columns, values);
        
        if((r == null) || !r.next()) return false;
        return true;
    }
    
    protected final boolean isRecordUnique(int id, String column, Object value) throws SQLException {
        return isRecordUnique(id, new String[] { column }, new Object[] { value });
    }
    protected final boolean isRecordUnique(int id, String[] columns, Object[] values) throws SQLException {
        // A new record (id 0) is unique only if no row matches at all.
        if(id == 0) {
            return !recordExists(columns, values);
        }
        try {
            ResultSet r = dbManager.executeQuery(tableName,
            new String[] { getIDColumnName() }, columns, values);
            
            if(r == null) return true;
            // Rows carrying this record's own id are skipped, and the first row with another id
            // makes it not unique. For id 7, rows 7 then 9 give false; a single row 7 gives true.
            do {
                if(!r.next()) return true;
            } while (r.getInt(getIDColumnName()) == id);
            return false;
        } catch(SQLException sqle) {
            throw sqle;
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        }
    }
    
    protected final BaseRecord findRecordByID(int id) throws SQLException {
    	// Ids above zero load the stored row, which is null when no row has that id.
    	if(id > 0) {
    		return getRecord(id);
    	}
        // no valid id: hand out a new, empty record connected to the database
        BaseRecord r = getRecord();
        r.connect(dbManager);
        return r;
    }
    protected final BaseRecord findRecord(String select) throws SQLException {
        // Only the first matching id is used.
        int[] ids = dbManager.getRecordIDs(select, getIDColumnName());
        if(ids.length < 1) return null;
        return getRecord(ids[0]);
    }
    
    protected final BaseRecord findRecord(String column, Object value) throws SQLException {
        return findRecord(new String[] { column }, new Object[] { value });
    }
    protected final BaseRecord findRecord(String[] columns, Object[] values) throws SQLException {
        String[] fields = { getIDColumnName() };
        ResultSet result = dbManager.executeQuery(getTableName(), fields, columns, values);
        int[] ids = dbManager.getRecordIDs(result, getIDColumnName());
        if(ids.length < 1) return null;
        return getRecord(ids[0]);
    }
    
    protected final int[] getRecordIDs(String select) {
        return dbManager.getRecordIDs(select, getIDColumnName());
    }
    /**
     * Returns a collection of records based on the select statement passed in.
     */
    protected final Collection findRecordsByID(String select) throws SQLException {
        int[] ids = getRecordIDs(select);
        
        List records = new ArrayList();
        for(int i = 0; i < ids.length; i++) {
            BaseRecord rec = findRecordByID(ids[i]);
            // Ids whose row is not found are left out.
            if(rec != null)
            	records.add(rec);
        }
        return records;
    }
    /**
     * Returns a collection of records based on the select statement passed in.
     * Executes the statement passed in.  This method should be a statement that
     * selects all fields.  If it does not, a warning is printed.  
     * For more information on this check the findRecords(ResultSet, int, int)
     * method.
     */
    protected final Collection findRecords(String select) {
        // The check only looks for a '*' anywhere in the string, and it only warns.
        if(select.indexOf('*') == -1) System.out.println("WARNING!!!!  findRecords(String select) SHOULD be a SELECT * FROM... type of statmement");
        return findRecords(select, 0, ALL_RECORDS);
    }
    /**
     * Executes the query and returns the records of the rows whose 1-based
     * position lies between startIndex and count.  If count is -1 (ALL_RECORDS)
     * then it reads up to the end of the result set.
     * WARNING: The query needs to be a "select *" query.
     */
    protected Collection findRecords(String select, int startIndex, int count) {
        try {
            // Any failure is printed and an empty list is returned.
            return findRecords(dbManager.executeQuery(select), startIndex, count);
        } catch(Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
    /**
     * Returns the records of the rows whose 1-based position lies between
     * startIndex and count.  If count is -1 (ALL_RECORDS) then it reads up to
     * the end of the result set.
     * WARNING: The query that lead to this result set should be a "select *" query.
     */
    private Collection findRecords(ResultSet results, int startIndex, int count) {
        List records = new ArrayList();
        try {
            String[] columns = getColumnNames();
            Object[] values = new Object[columns.length];
            // currCount is the 1-based row position, and count is the last position read, not a
            // number of rows. For startIndex 3 and count 5 the result is rows 3, 4 and 5;
            // startIndex 0 or 1 both begin at the first row.
            for(int currCount = 1;((results.next()) && ((count == ALL_RECORDS) || (currCount <= count))); currCount++) {
                if(currCount >= startIndex) {
                    // The id comes from the ID column, and the values follow getColumnNames order.
                    int id = results.getInt(getIDColumnName());
                    for(int i = 0; i < columns.length; i++) {
                        values[i] = results.getObject(columns[i]);
                    }
                    BaseRecord r = getRecord();
                    r.load(id, values, dbManager);
                    records.add(r);
                }
            }
            return records;
        } catch(Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
    
    protected final Collection findRecordsByValue(String column, Object value) {
        // When no order is given, results are ordered by the filter column.
        return findRecordsByValue(new String[] {column }, new Object[] { value }, column, 0, ALL_RECORDS);
    }
    protected final Collection findRecordsByValue(String column, Object value, String orderBy) {
        return findRecordsByValue(new String[] {column }, new Object[] { value }, orderBy, 0, ALL_RECORDS);
    }
    protected final Collection findRecordsByValue(String column, Object value, String orderBy, int startIndex, int count) {
        return findRecordsByValue(new String[] {column }, new Object[] { value }, orderBy, startIndex, count);
    }
    
    protected final Collection findRecordsByValue(String[] columns, Object[] values) {
        // When no order is given, results are ordered by the first filter column.
        return findRecordsByValue(columns, values, columns[0], 0, ALL_RECORDS);
    }
    protected final Collection findRecordsByValue(String[] columns, Object[] values, String orderBy) {
        return findRecordsByValue(columns, values, orderBy, 0, ALL_RECORDS);
    }
    protected Collection findRecordsByValue(String[] columns, Object[] values, String orderBy, int startIndex, int max) {
        try {
            ResultSet results = dbManager.executeQuery(getTableName(), new String[] { "*" }, columns, values, orderBy);
            return findRecords(results, startIndex, max);
        } catch(Exception e) {
            // Errors are printed, and a failed query reads as an empty result.
            e.printStackTrace();
            return new ArrayList();
        }

    }
    protected BaseRecord getRecord(int id) throws SQLException {
        try {
            ResultSet result = dbManager.selectRecord(getTableName(), getIDColumnName(), id);
            // Null when the id has no row.
            if((result == null) || !result.next()) return null;
            String[] columns = getColumnNames();
            Object[] values = new Object[columns.length];
            for(int i = 0; i < columns.length; i++) {
                values[i] = result.getObject(columns[i]);
            }
            BaseRecord r = getRecord();
            r.load(id, values, dbManager);
            
            return r;
        } catch(SQLException vfe) {
            throw vfe;
        }
        
    }
    protected Collection getRecords(int[] ids, int startIndex, int max) {
        // A negative startIndex is treated as 0; a start past the array gives an empty list.
        if(startIndex < 0) {
            startIndex = 0;
        } else if(startIndex > ids.length) {
            return new ArrayList();
        }
        // From here on, max is the exclusive end index, clamped to ids.length. With 10 ids,
        // startIndex 3 and max 4, indexes 3 to 6 are read; with 5 ids, only 3 and 4.
        if(max == ALL_RECORDS) {
            max = ids.length;
        } else if(ids.length > max + startIndex) {
            max += startIndex;
        } else {
            max = ids.length;
        }
        
        ArrayList records = new ArrayList(max);
        try {
            String tableName = getTableName();
            
            
            String[] columns = getColumnNames();
            Object[] values = new Object[columns.length];
            
            for(int index = startIndex; index < max; index++) {
                
                ResultSet result = dbManager.selectRecord(tableName, getIDColumnName(), ids[index]);
                // Ids without a row are skipped, so fewer records than requested may come back.
                if((result != null) && result.next()) {
                    for(int i = 0; i < columns.length; i++) {
                        values[i] = result.getObject(columns[i]);
                    }
                    BaseRecord r = getRecord();
                    r.load(ids[index], values, dbManager);
                    
                    records.add(r);
                }
            }
        } catch(Exception e) {
            // On error, the records loaded so far are returned.
            e.printStackTrace();
        }
        return records;
    }

    public int getRecordCount() {
    	int count = 0;
        try {
            QueryBuilder qb = new QueryBuilder(getManager());
            qb.addField("count(*)");
            qb.addTable(getTableName());
            ResultSet results = qb.executeQuery();
            
        	// count(*) yields one row; the result stays 0 when the query fails.
        	while(results.next()) {
        		count = results.getInt(1);
            	
        	}
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        
        return count;
    }
}
