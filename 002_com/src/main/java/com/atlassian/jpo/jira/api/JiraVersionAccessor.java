/*
 * Reads the running Jira's version string from the "jira.version" application property and wraps
 * it in a Version, which is handed to the version-aware bridge proxies.
 */
package com.atlassian.jpo.jira.api;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jpo.apis.Version;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads the version of the running Jira.
 */
@Component
public class JiraVersionAccessor {

    private final ApplicationProperties applicationProperties;

    @Autowired
    public JiraVersionAccessor(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public Version getVersion() {
        // The property is read again on every call and nothing is cached.
        return new Version(applicationProperties.getString("jira.version"));
    }
}
