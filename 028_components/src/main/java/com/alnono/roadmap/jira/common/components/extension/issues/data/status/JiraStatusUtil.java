/*
 * Decides whether a status counts as done, using one of two rules chosen by the same version gate
 * as JiraIssueStatusData.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.status;

import com.atlassian.jira.issue.status.Status;
import com.atlassian.jpo.apis.Version;
import com.alnono.roadmap.common.extensions.info.InfoExtension;

class JiraStatusUtil {

    static final Version REQUIRED_VERSION_FOR_STATUS_CATEGORY = new Version("6.2");

    static boolean isDone(InfoExtension jiraInfo, Status statusData) {
        if (jiraInfo.meetsVersionRequirements(REQUIRED_VERSION_FOR_STATUS_CATEGORY)) {
            // Only the category key "done" counts; a status in any other category is not done.
            return "done".equals(statusData.getStatusCategory().getKey());
        } else {
            // Below the gate the check falls back to a fixed list of three status ids, and any
            // other id is not done.
            return "5".equals(statusData.getId()) ||
                   "6".equals(statusData.getId()) ||
                   "10000".equals(statusData.getId());
        }
    }

}
