/*
 * Tells whether the running Jira version meets a given minimum, using the "jira.version"
 * application property, which is parsed once and cached. The public constants are minimum versions
 * that callers can pass to meetsVersionRequirements.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraInfo implements IExtensionInfo {

    /**
     * Major and minor may have several digits each. For example, "6.2.3" reads as 6 and 2, while
     * other shapes give no version.
     */
    private final static Pattern JIRA_VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+).*$");
    private final ApplicationProperties properties;

    /**
     * Set before parsing, so a failed parse is not retried and jiraVersion stays null.
     */
    private boolean jiraVersionParsed = false;
    private Double jiraVersion = null;

    public static final double REQUIRED_VERSION_FOR_STATUS_CATEGORY = 6.2;
    public static final double REQUIRED_VERSION_FOR_WRM_REQUIRE = 6.1;
    public static final double REQUIRED_VERSION_FOR_ANALYTICS = 6.1;

    public JiraInfo(ApplicationProperties properties) {
        this.properties = properties;
    }

    // Parsed once; "major.minor..." becomes major + minor / 10 (minors above 9 count as 9), or null
    // if it cannot be read.
    private synchronized Double getJiraVersion() {
        if (jiraVersionParsed) {
            return jiraVersion;
        }
        jiraVersionParsed = true;
        try {
            String jiraVersionString = this.properties.getString("jira.version");
            Matcher matcher = JIRA_VERSION_PATTERN.matcher(jiraVersionString);
            if (!matcher.matches()) {
                return null;
            }
            Double major = Double.parseDouble(matcher.group(1));
            Double minor = Double.parseDouble(matcher.group(2));
            // For example, "6.12.1" gives 6 + 9 / 10 = 6.9.
            jiraVersion = major + Math.min(minor, 9) / 10;
            return jiraVersion;
        } catch (Exception ex) {
            // Any exception, such as a null property string reaching the matcher, ends here with
            // null.
            return null;
        }
    }

    @Override
    public boolean meetsVersionRequirements(double version) {

        Double jira = getJiraVersion();
        // An unreadable version fails every requirement.
        return jira != null && jira >= version;
    }
}
