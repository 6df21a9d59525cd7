package com.alnono.roadmap.jira.common.components.utils;

/**
 * Whether the host runs in development mode (system property atlassian.dev.mode).
 */
public class DevelopmentMode {

    static final String DEV_MODE_PROPERTY = "atlassian.dev.mode";

    public static boolean isOn() {
        return Boolean.getBoolean(DEV_MODE_PROPERTY);
    }
}
