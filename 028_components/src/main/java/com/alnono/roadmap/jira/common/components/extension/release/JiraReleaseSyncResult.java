/*
 * Wraps the warnings collected during a version sync so they can be returned through the
 * ReleaseSyncResult interface. The list is stored and returned exactly as passed in, with no copy.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.alnono.roadmap.common.extensions.releases.ReleaseSyncResult;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.List;

class JiraReleaseSyncResult implements ReleaseSyncResult {
    private final List<ViolationMessage> violationMessages;

    JiraReleaseSyncResult(List<ViolationMessage> violationMessages) {
        this.violationMessages = violationMessages;
    }

    @Override
    public List<ViolationMessage> getViolationMessages() {
        return violationMessages;
    }
}
