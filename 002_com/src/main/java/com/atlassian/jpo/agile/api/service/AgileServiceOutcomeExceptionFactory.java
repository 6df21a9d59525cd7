package com.atlassian.jpo.agile.api.service;

import com.atlassian.greenhopper.service.ErrorCollection;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;

import java.util.List;

/**
 * Turns the errors of an Agile service answer into an {@link AgileServiceOutcomeException}.
 */
public class AgileServiceOutcomeExceptionFactory {

    public static void throwException(ErrorCollection errors) throws AgileServiceOutcomeException {
        List<String> keys = ServiceOutcomeHandlerAction.errorKeys(errors);
        throw new AgileServiceOutcomeException("Agile service failed: " + keys, keys);
    }
}
