/*
 * Builds an allowed client-version range at startup and rejects client versions outside it. Each
 * bound comes from its own JVM system property; if reading or parsing that property throws, the
 * bound falls back to the service's own version from LocalMetadataUtil. check is then called per
 * client version and throws VersionRangeException with a readable range on a null or out-of-range
 * version.
 */
package com.atlassian.jpo.calc.versioning;

import com.atlassian.jpo.calc.utils.LocalMetadataUtil;
import com.alnono.roadmap.common.utils.JPOVersion;
import com.alnono.roadmap.common.utils.JPOVersionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RangeChecker {

	private final static Logger LOGGER = LoggerFactory.getLogger(RangeChecker.class);
	
	/**
	 * System property names for the lower and upper bounds.
	 */
	public final static String PROPERTY_MIN_VERSION = "jpo.calculation.service.supportedVersionRange.min";
	public final static String PROPERTY_MAX_VERSION = "jpo.calculation.service.supportedVersionRange.max";
	
	private final JPOVersion minSupportedVersion;
	private final JPOVersion maxSupportedVersion;

	@Autowired
    public RangeChecker(LocalMetadataUtil metadataUtil) throws JPOVersionException {
		
		// Reused for both bounds; each try block overwrites it before it is assigned to a final
		// field.
		JPOVersion v = null;
		try {
			String minVersion = System.getProperty(PROPERTY_MIN_VERSION);
			v = new JPOVersion(minVersion);
		} catch (Exception e) {
			// With both properties failing, min and max are both the service version, so only a
			// client with that exact version passes; the fallback is null if LocalMetadataUtil
			// could not load its version.
			LOGGER.warn("Unable to get min version from environment. Falling back to service version.", e);
			v = metadataUtil.getVersion();
		}
		minSupportedVersion = v;
		
		try {
			String maxVersion = System.getProperty(PROPERTY_MAX_VERSION);
			v = new JPOVersion(maxVersion);
		} catch (Exception e) {
			LOGGER.warn("Unable to get max version from environment. Falling back to service version.", e);
			v = metadataUtil.getVersion();
		}
		maxSupportedVersion = v;

		LOGGER.info(String.format("Instantiated version range checker. Allowed client versions: %s", getReadableSupportedRange()));
	}

	/**
	 * Checks whether the client version is in the supported range or not.
	 * @throws VersionRangeException
	 */
	public void check(JPOVersion clientVersion) throws VersionRangeException {
		// A null client version is rejected before isBetween is called on it.
		if (clientVersion == null) {
			throw new VersionRangeException(null, getReadableSupportedRange());
		}
		if (!clientVersion.isBetween(minSupportedVersion, maxSupportedVersion)) {
			throw new VersionRangeException(clientVersion, getReadableSupportedRange());
		}

	}
	
	/**
	 * For example, with min "1.0" and max "2.0" this gives "1.0 <= x <= 2.0".
	 */
	public String getReadableSupportedRange() {
		return String.format("%s <= x <= %s", minSupportedVersion, maxSupportedVersion);
	}
}
