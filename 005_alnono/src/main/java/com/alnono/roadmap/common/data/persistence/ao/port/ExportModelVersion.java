package com.alnono.roadmap.common.data.persistence.ao.port;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program version an exported plan was written with, e.g. "1.10.4". A version without leading numbers
 * (such as a master build) cannot be compared.
 */
public class ExportModelVersion {

	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?.*");

	private final int[] parts;

	public ExportModelVersion(String version) {
		this.parts = parse(version);
	}

	public boolean isMasterBuild() {
		return parts == null;
	}

	/**
	 * True if this version is older than the other one, e.g. "1.7.3" is older than "1.8.0".
	 */
	public boolean isOlderThan(String otherVersion) {
		int[] other = parse(otherVersion);
		if (parts == null || other == null) {
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != other[i]) {
				return parts[i] < other[i];
			}
		}
		return false;
	}

	private static int[] parse(String version) {
		if (version == null) {
			return null;
		}
		Matcher matcher = VERSION_PATTERN.matcher(version.trim());
		if (!matcher.matches()) {
			return null;
		}
		int[] retVal = new int[3];
		for (int i = 0; i < 3; i++) {
			retVal[i] = matcher.group(i + 1) == null ? 0 : Integer.parseInt(matcher.group(i + 1));
		}
		return retVal;
	}
}
