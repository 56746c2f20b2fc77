/*
 * A mutable record of one log entry: a type label, a timestamp and a message. Logger fills the
 * type from a level name, and TestResult keeps a list of these entries.
 */
package com.raltevex.prodiagnosticscore.framework.log;

public class Log
{
	private String type;
	/**
	 * When Logger creates the entry, this holds milliseconds since the epoch, taken from
	 * Date.getTime().
	 */
	private long timestamp;
	private String message;
	
	public Log(String type, long timestamp, String message)
	{
		this.type = type;
		this.timestamp = timestamp;
		this.message = message;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
