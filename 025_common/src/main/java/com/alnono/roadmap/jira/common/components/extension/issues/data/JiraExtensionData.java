/*
 * Holds the status, self-progress, full-progress and time maps computed for one request. It
 * answers lookups by link id, translating a requested key to the Jira key under which the maps
 * were filled.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data;

import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.WorkData;

import java.util.Map;

class JiraExtensionData implements WorkItemExtensionLinkData {
    private final Map<String, ProgressData> progressMap;
    private final Map<String, ProgressData> fullProgressMap;
    private final Map<String, StatusData> statusMap;
    private final Map<String, WorkData> timeDataMap;
    /**
     * Maps each requested key that resolved to an issue onto that issue's Jira key. Keys that did
     * not resolve are absent.
     */
    private final Map<String, String> jpoToJiraKeyMap;

    JiraExtensionData(Map<String, StatusData> statusMap, Map<String, ProgressData> progressMap, Map<String, ProgressData> fullProgressMap, Map<String, WorkData> timeDataMap, Map<String, String> jpoToJiraKeyMap) {
        this.progressMap = progressMap;
        this.statusMap = statusMap;
        this.timeDataMap = timeDataMap;
        this.fullProgressMap = fullProgressMap;
        this.jpoToJiraKeyMap = jpoToJiraKeyMap;
    }

    public StatusData getStatusData(String linkId) {
        return statusMap.get(getCorrectLinkKey(linkId));
    }

    public ProgressData getFullProgress(String linkId) {
        return fullProgressMap.get(getCorrectLinkKey(linkId));
    }

    public ProgressData getProgress(String linkId) {
        return progressMap.get(getCorrectLinkKey(linkId));
    }

    public WorkData getTimeData(String linkId) {
        return timeDataMap.get(getCorrectLinkKey(linkId));
    }

    /**
     * A requested key found in the mapping is replaced by its Jira key. For example, if "A-1" was
     * mapped to "B-2", a lookup for "A-1" reads the "B-2" entry. Any other id passes through
     * unchanged, which covers sub-issue keys that are already Jira keys. An unknown id simply
     * yields null from the maps.
     */
    private String getCorrectLinkKey(String linkId) {
        if (jpoToJiraKeyMap.containsKey(linkId)) {
            return jpoToJiraKeyMap.get(linkId);
        }
        return linkId;
    }
}
