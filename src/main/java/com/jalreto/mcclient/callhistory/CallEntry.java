/*
 * Immutable value of one call row; the second constructor fills defaults for a call that is not
 * yet stored.
 */
package com.jalreto.mcclient.callhistory;

import java.util.Date;

/**
 * One row of table call_log.
 */
public final class CallEntry
{
	public final long		id;

	public final String		number;

	public final String		name;

	/**
	 * Milliseconds since the epoch, as Date.getTime gives them.
	 */
	public final long		date;

	/**
	 * In seconds: the adapter shows it through DateUtils.formatElapsedTime.
	 */
	public final int		duration;

	/** CallHistory.TYPE_INCOMING, TYPE_OUTGOING or TYPE_MISSED. */
	public final int		type;

	public final int		numberType;

	public final boolean	isNew;

	public CallEntry(long id, String number, String name, long date,
			int duration, int type, int numberType, boolean isNew)
	{
		this.id = id;
		this.number = number;
		this.name = name;
		this.date = date;
		this.duration = duration;
		this.type = type;
		this.numberType = numberType;
		this.isNew = isNew;
	}

	/**
	 * A row not yet stored: no id (null) and no duration; an outgoing call or else an incoming
	 * one.
	 */
	public CallEntry(Long id, Date date, String number, String name,
			boolean outgoing)
	{
		// A null id becomes -1, and date must be non-null. Number type 0 shows no label, and the
		// row is not marked new.
		this(id == null ? -1 : id.longValue(), number, name, date.getTime(), 0,
				outgoing ? CallHistory.TYPE_OUTGOING : CallHistory.TYPE_INCOMING,
				0, false);
	}
}
