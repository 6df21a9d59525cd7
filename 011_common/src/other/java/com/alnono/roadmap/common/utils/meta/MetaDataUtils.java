/*
 * Reads the build number once, at class initialization, from the classpath resource
 * /build.properties and serves that cached value.
 */
package com.alnono.roadmap.common.utils.meta;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;

import java.io.InputStream;
import java.util.Properties;

public class MetaDataUtils
{

	private static final Log LOGGER = Log.with(MetaDataUtils.class);

	/**
	 * Resolved during static initialization, so the lookup runs only once per class loader.
	 */
	private static final String buildNumber = retrieveBuildNumberFromBuildProperties();

	/**
	 * Get the build number
	 * 
	 * @return the build number
	 */
	public static String getBuildNumber()
	{
		return buildNumber;
	}

	private static String retrieveBuildNumberFromBuildProperties()
	{
		// "Unknown" survives any failure to load, including a missing resource, where load
		// receives null and throws. An absent key instead yields null from getProperty.
		String buildNumber = "Unknown";
		InputStream is = null;
		try
		{
			Properties p = new Properties();
			is = ExceptionWrapper.class.getResourceAsStream("/build.properties");
			p.load(is);
			buildNumber = p.getProperty("build.number");
		}
		catch (Exception e)
		{
			LOGGER.warn("Could not retrieve build number from file build.properties.", e);
		}
		finally
		{
			// A failed close is only logged and does not change the returned value.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
					LOGGER.warn("Could not retrieve build number from file build.properties.", e);
				}
			}
		}
		return buildNumber;
	}
}
