/*
 * Exception thrown when automated verification fails, with a default message that interactive mode
 * may still continue.
 */
package com.renbedex.sparc.fss.exception;

public class AutomatedVerificationException extends Exception
{
	public AutomatedVerificationException()
	{
		super("Automated verification failed, but it may be possible to " +
			"continue in interactive mode.");
	}
	
	public AutomatedVerificationException(String message)
	{
		super(message);
	}
}
