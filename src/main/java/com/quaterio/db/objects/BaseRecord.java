package com.quaterio.db.objects;

import com.quaterio.db.DBManager;

import java.sql.SQLException;
import java.util.Date;

/**
 * The BaseRecord class is the abstract class from which all generated record
 * classes extend.  A record holds the values of one row of its table, and once it
 * is connected to a DBManager it can load, commit and delete itself and its
 * related records.
 */
public abstract class BaseRecord {
    private int ID = 0;
    private boolean modified = false;
    private DBManager dbManager = null;
    
    public BaseRecord() {
    }
    
    /**
     * Creates an unconnected record from the core of a record of the same class.
     */
    public BaseRecord(RecordCore core) throws IllegalArgumentException {
        load(core, null);
    }
    
    public abstract String getTableName();
    public abstract String getMyIDColumnName();
    /**
     * The columns of the table without the ID column, in the order of getValues.
     */
    public abstract String[] getColumnNames();
    public abstract Object[] getValues();
    protected abstract void setValues(Object[] values);
    
    /**
     * Loads the values of a stored row and connects the record to the manager.
     */
    public final void load(int id, Object[] values, DBManager dbm) {
        this.ID = id;
        setValues(values);
        modified = false;
        connect(dbm);
    }
    
    /**
     * Loads the record from the core of a record of the same class, and connects it
     * when the manager is not null.
     */
    public final void load(RecordCore core, DBManager dbm) throws IllegalArgumentException {
        if(core.getClassID() != getClassID())
            throw new IllegalArgumentException("A record core of " + core.getClassName() + " cannot be loaded into " + getClass().getName());
        this.ID = core.getID();
        setValues(core.getValues());
        modified = core.isModified();
        connect(dbm);
    }
    
    /**
     * Connects the record to the manager and, through loadData, its related records.
     */
    public final void connect(DBManager dbm) {
        dbManager = dbm;
        if(dbm != null) {
            loadData();
            connectData();
        }
    }
    
    public final boolean isConnected() {
        return dbManager != null;
    }
    
    public final DBManager getDBManager() {
        return dbManager;
    }
    
    public final long getClassID() {
        return getClass().getName().hashCode();
    }
    
    public final int getID() {
        return ID;
    }
    
    /**
     * An ID of 0 makes the record new; see BaseManager.makeRecordNew.
     */
    public final void setID(int id) {
        this.ID = id;
    }
    
    public final boolean isNewRecord() {
        return ID == 0;
    }
    
    public final boolean isModified() {
        return modified;
    }
    
    public final void setModified(boolean modified) {
        this.modified = modified;
    }
    
    public final BaseRecord getRecordData() {
        return this;
    }
    
    /**
     * Inserts a new record, taking its ID from the database, or updates a modified one,
     * and then commits its related records through commitData.  The manager's
     * transaction is committed, or rolled back on failure.
     */
    public void commit() throws SQLException {
        try {
            if(isNewRecord() || isModified()) {
                if(isLastModifiedFieldUsed())
                    setLastModified(new Date());
                write();
            }
            commitData();
            // Committing a one-to-one record sets this record's key to it.
            if(isModified())
                write();
            dbManager.commit();
        } catch(SQLException e) {
            dbManager.rollback();
            throw e;
        }
    }
    
    private void write() throws SQLException {
        if(isNewRecord()) {
            setID(dbManager.insert(getTableName(), getColumnNames(), getValues()));
        } else {
            dbManager.update(getTableName(), getMyIDColumnName(), getID(), getColumnNames(), getValues());
        }
        modified = false;
    }
    
    /**
     * Deletes the records that deleteData deletes, then this record, then the records
     * of deletePostData.  The manager's transaction is committed, or rolled back on failure.
     */
    public void delete() throws SQLException {
        try {
            if(!deleteData())
                throw new SQLException("Unable to delete the records of " + getTableName() + " " + getID());
            dbManager.delete(getTableName(), getMyIDColumnName(), getID());
            deletePostData();
            dbManager.commit();
        } catch(SQLException e) {
            dbManager.rollback();
            throw e;
        }
    }
    
    /**
     * Loads the related records when the record is connected.
     */
    protected void loadData() {
    }
    
    /**
     * Commits the related records once this record has its ID.
     */
    protected void commitData() throws SQLException {
    }
    
    /**
     * Deletes the records that must go before this record; false keeps this record.
     */
    protected boolean deleteData() {
        return true;
    }
    
    /**
     * Deletes the records that must go after this record.
     */
    protected void deletePostData() {
    }
    
    /**
     * Called when the record is connected, after loadData.
     */
    protected void connectData() {
    }
    
    /**
     * True when the table has a last-modified field, which commit sets to the time
     * of the commit.
     */
    public boolean isLastModifiedFieldUsed() {
        return false;
    }
    
    public void setLastModified(Date lastModified) {
    }
    
    public Date getLastModified() {
        return null;
    }
    
    public String getLastModifiedColumnName() {
        return null;
    }
    
    protected static int objectToInt(Object o) {
        return (o == null) ? 0 : ((Number) o).intValue();
    }
    
    protected static long objectToLong(Object o) {
        return (o == null) ? 0 : ((Number) o).longValue();
    }
    
    protected static float objectToFloat(Object o) {
        return (o == null) ? 0 : ((Number) o).floatValue();
    }
    
    protected static double objectToDouble(Object o) {
        return (o == null) ? 0 : ((Number) o).doubleValue();
    }
    
    /**
     * Booleans are stored as 1 and 0 by DBManager, so numbers are read as well.
     */
    protected static boolean objectToBoolean(Object o) {
        if(o instanceof Number) return ((Number) o).intValue() != 0;
        return (o == null) ? false : ((Boolean) o).booleanValue();
    }
    
    protected static Date objectToDate(Object o) {
        return (Date) o;
    }
    
    protected static String objectToString(Object o) {
        return (o == null) ? null : o.toString();
    }
}
