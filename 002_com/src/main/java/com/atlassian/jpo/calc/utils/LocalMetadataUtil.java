/*
 * Reads the service's own version from the bundled build.properties resource once, when Spring
 * builds this component, and exposes it through getVersion. A missing resource, a load failure or
 * a bad version string is only logged, and the version then stays null.
 */
package com.atlassian.jpo.calc.utils;

import com.alnono.roadmap.common.utils.JPOVersion;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LocalMetadataUtil {

	private final static Logger LOGGER = LoggerFactory.getLogger(LocalMetadataUtil.class);
	
	/**
	 * Null unless the constructor managed to read and parse the "version" property; callers such
	 * as RangeChecker get whatever was stored here.
	 */
	private JPOVersion version;

	public LocalMetadataUtil() {
		InputStream is = null;
		try {
			Properties p = new Properties();
			is = LocalMetadataUtil.class.getResourceAsStream("/build.properties");
			p.load(is);
			String version = p.getProperty("version");
			this.version = new JPOVersion(version);
		} catch (Exception e) {
			// Catching every Exception keeps bean creation from failing, at the cost of a null
			// version.
			LOGGER.error("Unable to load local metadata.", e);
		} finally {
			// The stream is closed only if it was opened; a close failure is logged and not
			// thrown.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					LOGGER.warn("Could not close build.properties reader stream.");
				}
			}
		}
	}
	
	/**
	 * @return the version
	 */
	public JPOVersion getVersion() {
		return version;
	}
}
