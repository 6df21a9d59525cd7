/*
 * Carries the inputs of one link sync as a value object. All six fields are set once by the
 * constructor and read back through plain getters, with no validation or copying.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

/**
 * Asks to make an issue's links of one type match the given inward and outward issue keys,
 * optionally removing its existing links of that type first.
 */
public class SyncIssueLinksRequest {

    private final ApplicationUser applicationUser;
    private final MutableIssue issue;
    private final String issueLinkTypeId;
    /**
     * Both key lists are stored as given, not copied, so later changes the caller makes to a list
     * show through its getter.
     */
    private final List<String> inwardLinksIssueKeys;
    private final List<String> outwardLinksIssueKeys;
    /**
     * When true, the request asks for the issue's existing links of this link type to be removed
     * first; acting on it is left to the code that handles the request.
     */
    private final boolean deleteExistintIssueLinks;

    /**
     * No argument is checked, so any of them may be null here.
     */
    public SyncIssueLinksRequest(ApplicationUser applicationUser, MutableIssue issue, String issueLinkTypeId,
            List<String> inwardLinksIssueKeys, List<String> outwardLinksIssueKeys, boolean deleteExistintIssueLinks) {
        this.applicationUser = applicationUser;
        this.issue = issue;
        this.issueLinkTypeId = issueLinkTypeId;
        this.inwardLinksIssueKeys = inwardLinksIssueKeys;
        this.outwardLinksIssueKeys = outwardLinksIssueKeys;
        this.deleteExistintIssueLinks = deleteExistintIssueLinks;
    }

    public ApplicationUser getApplicationUser() {
        return applicationUser;
    }

    public MutableIssue getIssue() {
        return issue;
    }

    public String getIssueLinkTypeId() {
        return issueLinkTypeId;
    }

    public List<String> getInwardLinksIssueKeys() {
        return inwardLinksIssueKeys;
    }

    public List<String> getOutwardLinksIssueKeys() {
        return outwardLinksIssueKeys;
    }

    public boolean isDeleteExistintIssueLinks() {
        return deleteExistintIssueLinks;
    }
}
