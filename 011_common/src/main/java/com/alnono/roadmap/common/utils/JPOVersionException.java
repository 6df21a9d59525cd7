package com.alnono.roadmap.common.utils;

/**
 * Thrown when a text cannot be read as a {@link JPOVersion}.
 */
public class JPOVersionException extends Exception
{

	public JPOVersionException(final String message)
	{
		super(message);
	}
}
