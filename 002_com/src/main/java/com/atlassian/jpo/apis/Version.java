/*
 * Parses version strings into comparable versions and checks whether a version lies in a half-open
 * range, lower bound included and upper bound excluded. The constructor cuts everything from the
 * first hyphen, drops characters other than digits and dots, and hands the rest to the OSGi
 * version parser, whose ordering compareTo uses. Both isSupported overloads end in isInRange,
 * where a missing bound counts as satisfied.
 */
package com.atlassian.jpo.apis;

import com.google.common.base.Optional;

public class Version implements Comparable<Version> {

    private final org.osgi.framework.Version version;

    public Version(final String versionString) {
        // Order matters: the hyphen cut runs first, so digits in a suffix never reach the number,
        // e.g. "1.10.4-SNAPSHOT2" gives "1.10.4" and not "1.10.42"; then "v2.0" becomes "2.0".
        String noHyphenIdentifierString = stripIdentifiersAfterHyphen(versionString);
        String noNonNumericCharString = removeNonNumericCharacters(noHyphenIdentifierString);
        // OSGi compares each segment numerically, so 1.10.4 sorts after 1.8.5 even though "10" <
        // "8" as text.
        this.version = new org.osgi.framework.Version(noNonNumericCharString);
    }

    @Override
    public int compareTo(final Version other) {
        return version.compareTo(other.version);
    }

    /**
     * Example with min "1.8.5" and max "1.10.4": 1.8.5 and 1.10.3 are supported, 1.10.4 is not.
     */
    public boolean isSupported(final Optional<String> minInclusive, final Optional<String> maxExclusive) {
        final Version minInclusiveVersion = minInclusive.isPresent() ? new Version(minInclusive.get()) : null;
        final Version maxExclusiveVersion = maxExclusive.isPresent() ? new Version(maxExclusive.get()) : null;
        return isInRange(minInclusiveVersion, maxExclusiveVersion);
    }

    public boolean isSupported(final SupportedVersions supportedVersions) {
        if (supportedVersions.all()) {
            return true;
        }
        return isSupported(Optional.of(supportedVersions.minInclusive()), Optional.of(supportedVersions.maxExclusive()));
    }

    private boolean isInRange(Version minInclusive, Version maxExclusive) {
        // A null bound means that side is open, so passing two nulls accepts every version.
        boolean minSatisfied = minInclusive != null ? minInclusive.compareTo(this) <= 0 : true;
        boolean maxSatisfied = maxExclusive != null ? this.compareTo(maxExclusive) < 0 : true;
        return minSatisfied && maxSatisfied;
    }

    private String stripIdentifiersAfterHyphen(final String versionString) {
        int hyphenIndex = versionString.indexOf('-');
        if (hyphenIndex == -1) {
            return versionString;
        }
        return versionString.substring(0, hyphenIndex);
    }

    private String removeNonNumericCharacters(final String versionString) {
        return versionString.replaceAll("[^\\d.]", "");
    }

    @Override
    public String toString() {
        return version.toString();
    }
}
