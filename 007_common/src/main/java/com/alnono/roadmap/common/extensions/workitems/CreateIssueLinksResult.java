/*
 * Collects the violation messages produced while issue links are created. The list starts empty,
 * and getViolations returns the same mutable list that addViolation appends to.
 */
package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.List;

public class CreateIssueLinksResult {
    private List<ViolationMessage> violations;

    public CreateIssueLinksResult() {
        this.violations = Lists.newArrayList();
    }

    public void addViolation(ViolationMessage violation) {
        violations.add(violation);
    }

    public List<ViolationMessage> getViolations() {
        return violations;
    }
}
