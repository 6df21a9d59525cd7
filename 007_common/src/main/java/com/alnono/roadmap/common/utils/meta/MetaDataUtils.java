package com.alnono.roadmap.common.utils.meta;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;
import com.alnono.roadmap.common.utils.JPOVersion;

import java.io.InputStream;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * This class provides version information for the application.
 * 
 * The public methods can be called to retrieve the version information.
 * 
 * The version is read from the property "version" of the classpath resource build.properties. If it cannot be read,
 * an unknown version 0.0.0 is used.
 */
@Component
public class MetaDataUtils {

	private static final Log LOGGER = Log.with(MetaDataUtils.class);

	private final JPOVersion version;

	public MetaDataUtils() {
		// Read once, so later changes to the file are not seen.
		this.version = retrieveVersionFromBuildProperties();
	}

	public JPOVersion getVersion() {
		return version;
	}

	/**
	 * reads the version from the classpath resource build.properties.
	 * 
	 * @return The version read from the file.
	 */
	private static JPOVersion retrieveVersionFromBuildProperties() {
		InputStream is = null;
		try {
			Properties prop = new Properties();
			is = ExceptionWrapper.class.getResourceAsStream("/build.properties");
			// A missing resource gives a null stream, and load then throws, which ends in the
			// 0.0.0 fallback.
			prop.load(is);
			String version = prop.getProperty("version");
			return new JPOVersion(version);
		} catch (Exception e) {
			LOGGER.warn("Could not retrieve build number from file build.properties.");
			LOGGER.exception(e, Log.LogLevel.WARN);
		} finally {
			// Runs on both success and failure; a close error is only logged and does not change
			// the version already chosen.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LOGGER.warn("Could not retrieve build number from file build.properties.");
					LOGGER.exception(e, Log.LogLevel.WARN);
				}
			}
		}
		// Reached only when reading or parsing failed.
		return new JPOVersion(0, 0, 0, "Unknown");
	}
}
