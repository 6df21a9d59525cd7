/*
 * Reads the calculation service location from a JVM system property, returning null when it is
 * unset.
 */
package com.alnono.roadmap.common.scheduling;

public class MicrosLocation {

    public static String PROPERTY = "com.atlassian.portfolio.scheduling.micros.location";

    public static String get() {
        return System.getProperty(PROPERTY);
    }
}
