package com.quaterio.db.objects;

import java.io.Serializable;

/**
 *	This is core stuff that is barebones, the most you can have without getting
 *	yourself in hot water. Really there is no need for anyone but the Adapters
 *	to care about the structure.
 */
public final class RecordCore implements Serializable
{
	private long classID;
	private int ID;
	private String className;
	private Object[] values = null;
	private boolean newRecord;
	private boolean modified;

	public RecordCore( BaseRecord record )
	{
		this.classID = record.getClassID();
		this.className = record.getClass().getName();
		this.values = record.getValues();
		this.ID = record.getID();
		this.newRecord = record.isNewRecord();
		// Non-short-circuit OR, so both calls always run; an unconnected record is always flagged
		// as modified.
		this.modified = record.isModified() | !record.isConnected();
	}

	public String getClassName()
	{
		return className;
	}

	protected Object[] getValues()
	{
		// Returns a shallow copy, so callers can reorder or replace elements without touching this
		// core's array.
		return values.clone();
	}

	protected long getClassID()
	{
		return classID;
	}

	protected int getID()
	{
		return ID;
	}

	protected boolean isNew()
	{
		return newRecord;
	}

	protected boolean isModified()
	{
		return modified;
	}
}
