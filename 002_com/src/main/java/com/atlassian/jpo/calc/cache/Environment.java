/*
 * Looks up a configuration value by key, preferring a JVM system property over an environment
 * variable of the same name, and returns null when neither is set.
 */
package com.atlassian.jpo.calc.cache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Environment {

    private static final Logger LOGGER = LoggerFactory.getLogger(Environment.class);

    public static String get(String key) {
        String sysProp = System.getProperty(key);
        if (sysProp != null) {
            return sysProp;
        }

        String envVar = System.getenv(key);
        if (envVar != null) {
            return envVar;
        }

        LOGGER.debug("No system property or environment variable '{}' found.", key);

        return null;
    };

}
