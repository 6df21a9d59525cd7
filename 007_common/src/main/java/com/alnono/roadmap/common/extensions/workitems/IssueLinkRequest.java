package com.alnono.roadmap.common.extensions.workitems;

import java.util.Set;

/**
 * An issue link request describes which items should be linked with which issue link type.
 */
public interface IssueLinkRequest {
    /**
     * @return the ids on the inward side of the link
     */
    Set<String> getInwardIds();

    /**
     * @return the work item ids that should be linked to the inward ids.
     */
    Set<String> getOutwardIds();

    /**
     * @return the issue keys that are part of this link request
     */
    Set<String> getIssueKeys();

    /**
     * @return the identifier of the issue link type that the items should be linked with
     */
    String getLinkTypeId();
}
