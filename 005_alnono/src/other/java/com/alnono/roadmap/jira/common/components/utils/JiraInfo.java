/*
 * Reads the Jira version once from the "jira.version" property, reduces it to a major.minor double
 * and caches it. meetsVersionRequirements compares that cached value with thresholds such as the
 * status-category constant.
 */
package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.component.ComponentAccessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraInfo {

    private static boolean jiraVersionParsed = false;
    private static Double jiraVersion = null;
    private static final Pattern JIRA_VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+).*$");

    public static final double REQUIRED_VERSION_FOR_STATUS_CATEGORY = 6.2;

    /**
     * The parsed flag is set before parsing, so a failed or non-matching parse is not retried.
     * Later calls return the cached null under the same lock.
     */
    private static synchronized Double getJiraVersion() {
        if (jiraVersionParsed) {
            return jiraVersion;
        }

        jiraVersionParsed = true;

        try {
            String jiraVersionString = ComponentAccessor.getApplicationProperties().getString("jira.version");
            Matcher matcher = JIRA_VERSION_PATTERN.matcher(jiraVersionString);

            if (matcher.matches()) {
                Double major = Double.parseDouble(matcher.group(1));
                Double minor = Double.parseDouble(matcher.group(2));

                // For example, "6.2.3" gives 6 + 2 / 10 = 6.2. Minors above 9 map to .9 so that
                // they still order above every single-digit minor of the same major.
                jiraVersion = major + Math.min(minor, 9.0) / 10.0;

                return jiraVersion;
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * An unknown version never meets a requirement. For example, 6.1 against 6.2 returns false.
     */
    public static boolean meetsVersionRequirements(double version) {
        Double jira = getJiraVersion();
        return jira != null && jira >= version;
    }

}
