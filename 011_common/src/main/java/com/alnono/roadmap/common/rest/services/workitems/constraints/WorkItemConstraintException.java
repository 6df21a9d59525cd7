package com.alnono.roadmap.common.rest.services.workitems.constraints;

import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

/**
 * A work item may not be added as requested; the message tells the client why.
 */
public class WorkItemConstraintException extends Exception {

    private static final long serialVersionUID = 1L;

    private final RestMessage restMessage;

    public WorkItemConstraintException(String errorKey) {
        this(RestMessaging.error(errorKey));
    }

    public WorkItemConstraintException(RestMessage restMessage) {
        super(restMessage.getMessage());
        this.restMessage = restMessage;
    }

    public RestMessage getRestMessage() {
        return restMessage;
    }
}
