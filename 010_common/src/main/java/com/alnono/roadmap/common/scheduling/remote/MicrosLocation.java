/*
 * Reads the remote scheduling service's base location from a JVM system property; returns null
 * when the property is unset.
 */
package com.alnono.roadmap.common.scheduling.remote;

public class MicrosLocation
{

	public static String PROPERTY = "com.atlassian.portfolio.scheduling.micros.location";

	public static String get()
	{
		return System.getProperty(PROPERTY);
	}
}
