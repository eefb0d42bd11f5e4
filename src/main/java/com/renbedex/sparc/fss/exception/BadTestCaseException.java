/*
 * Exception thrown for an ill-formed test case, with a default message that skipping may be
 * possible.
 */
package com.renbedex.sparc.fss.exception;

public class BadTestCaseException extends Exception
{
	public BadTestCaseException()
	{
		super("This test case is ill-formed, but it may be possible to " +
			"skip it and continue.");
	}
	
	public BadTestCaseException(String message)
	{
		super(message);
	}
}
