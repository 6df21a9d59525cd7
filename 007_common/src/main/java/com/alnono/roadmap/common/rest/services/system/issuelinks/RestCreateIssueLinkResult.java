/*
 * Converts the violations of an issue link creation result into REST messages under the root
 * element "result". Only the annotated violations list is bound. That list stays null when there
 * are no violations, so the element is left out of the output and no empty list is sent.
 */
package com.alnono.roadmap.common.rest.services.system.issuelinks;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreateIssueLinkResult {

    /**
     * Null until the first violation is added; callers reading this field must allow for null.
     */
    @XmlElement
    private List<RestMessage> violations;

    private RestCreateIssueLinkResult() {
    }

    /**
     * Each violation is converted in the order that getViolations returns it; an empty source
     * leaves the field null.
     */
    public static RestCreateIssueLinkResult from(CreateIssueLinksResult result) {
        RestCreateIssueLinkResult retVal = new RestCreateIssueLinkResult();
        for (ViolationMessage message : result.getViolations()) {
            retVal.addViolationMessage(message);
        }
        return retVal;
    }

    private void addViolationMessage(ViolationMessage message) {
        // The list is created lazily, on the first violation, which is why a result without
        // violations has no list at all.
        if (violations == null) {
            violations = Lists.newArrayList();
        }
        violations.add(RestMessage.fromViolationMessage(message));
    }


}
