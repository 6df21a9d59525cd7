/*
 * Reads the running Jira version from the application property jira.version, parses it once and
 * compares it against the minimum versions named here.
 */
package com.alnono.roadmap.jira.common.components.extension.info;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jpo.apis.Version;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.alnono.roadmap.common.extensions.info.InfoExtension;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraInfoExtension implements InfoExtension {

    private final ApplicationProperties properties;

    /**
     * Guards the lazy parse; it is set together with jiraVersion under the instance lock in
     * getVersion.
     */
    private boolean jiraVersionParsed = false;
    private Version jiraVersion = null;

    public static final Version REQUIRED_VERSION_FOR_STATUS_CATEGORY = new Version("6.2");
    public static final Version REQUIRED_VERSION_FOR_WRM_REQUIRE = new Version("6.1");
    public static final Version REQUIRED_VERSION_FOR_ANALYTICS = new Version("6.1");
    public static final Version REQUIRED_VERSION_FOR_FLAT_STYLES = new Version("6.4");

    @Autowired
    public JiraInfoExtension(ApplicationProperties properties) {
        this.properties = properties;
    }

    public synchronized Version getVersion() {
        if (jiraVersionParsed) {
            return jiraVersion;
        }

        // Marked as parsed before the property is read, so the property is read at most once per
        // instance.
        jiraVersionParsed = true;

        String jiraVersionString = this.properties.getString("jira.version");
        jiraVersion = new Version(jiraVersionString);

        return jiraVersion;
    }

    @Override
    public boolean meetsVersionRequirements(Version version) {
        Version jira = getVersion();
        // A null version fails every requirement; otherwise an equal version passes, so Jira 6.1
        // meets REQUIRED_VERSION_FOR_ANALYTICS.
        return jira != null && (jira.compareTo(version) >= 0);
    }
}
