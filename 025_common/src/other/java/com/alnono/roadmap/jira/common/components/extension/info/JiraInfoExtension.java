package com.alnono.roadmap.jira.common.components.extension.info;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.alnono.roadmap.common.extensions.info.InfoExtension;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraInfoExtension implements InfoExtension {

    /**
     * Captures all digits of major and minor. "6.3.4" gives 6 and 3, "6.10" gives 6 and 10, and
     * "10.0" gives 10 and 0.
     */
    private static final Pattern JIRA_VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+).*$");

    private final ApplicationProperties properties;
    /**
     * Parsing is attempted at most once per instance. A failed attempt is remembered as a null
     * version.
     */
    private boolean jiraVersionParsed = false;
    private Double jiraVersion = null;

    /**
     * The minimal Jira version required to support status categories.
     */
    public final static double REQUIRED_VERSION_FOR_STATUS_CATEGORY = 6.2;

    /**
     * The minimal Jira version required for WRM require.
     */
    public final static double REQUIRED_VERSION_FOR_WRM_REQUIRE = 6.1;

    /**
     * The minimal Jira version required to support analytics.
     */
    public final static double REQUIRED_VERSION_FOR_ANALYTICS = 6.1;


    @Autowired
    public JiraInfoExtension(final ApplicationProperties properties) {
        this.properties = properties;
    }

    /**
     * Parses the Jira version and returns it as a double value; e.g. "6.3.4" -> 6.3.
     *
     * @return the Jira version or null if the version could not be parsed
     */
    private synchronized Double getJiraVersion() {
        if (jiraVersionParsed) {
            return jiraVersion;
        }

        // Set before parsing, so a failure is not retried on later calls.
        jiraVersionParsed = true;

        try {
            String jiraVersionString = properties.getString("jira.version");
            Matcher matcher = JIRA_VERSION_PATTERN.matcher(jiraVersionString);
            if (!matcher.matches()) {
                return null;
            }

            Double major = Double.parseDouble(matcher.group(1));
            Double minor = Double.parseDouble(matcher.group(2));

            // Example: "6.3.4" gives 6 + 3 / 10 = 6.3. Minors above 9 count as 9, which keeps
            // comparisons against one-decimal requirements correct.
            jiraVersion = major + Math.min(minor, 9) / 10;

            return jiraVersion;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Checks if the Jira version running on the server is at least the requested version.
     *
     * @param version the expected Jira version
     * @return true - the version could be parsed and the server version is at least as the expected
     */
    @Override
    public boolean meetsVersionRequirements(final double version) {
        Double jira = getJiraVersion();
        // An unknown version never meets a requirement.
        return jira != null && jira >= version;
    }
}
