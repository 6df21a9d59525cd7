package com.atlassian.jpo.calc.versioning;

import com.alnono.roadmap.common.utils.JPOVersion;

/**
 * Thrown when a client version lies outside the supported range.
 */
public class VersionRangeException extends Exception {

	public VersionRangeException(JPOVersion clientVersion, String supportedRange) {
		super(String.format("Client version %s is not supported. Allowed client versions: %s", clientVersion, supportedRange));
	}
}
