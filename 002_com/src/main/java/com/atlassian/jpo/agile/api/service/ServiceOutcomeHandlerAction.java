package com.atlassian.jpo.agile.api.service;

import com.atlassian.greenhopper.service.ErrorCollection;
import com.atlassian.greenhopper.service.ServiceResult;
import com.atlassian.jpo.agile.api.AgileServiceOutcomeException;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * One call to an Agile service that answers with a service outcome: makes the call, maps the
 * outcome's value and handles its errors.
 *
 * @param <TService> the service called
 * @param <TOutcome> the outcome the service answers with
 * @param <TValue> the value the outcome carries
 * @param <TResult> what the caller gets
 */
public abstract class ServiceOutcomeHandlerAction<TService, TOutcome, TValue, TResult> {

    public abstract TOutcome getServiceOutcome(TService service);

    public abstract TResult getResult(TValue value);

    /**
     * Called for an outcome with errors; by default they become an exception.
     */
    public TResult handleErrors(TOutcome serviceOutcome) throws AgileServiceOutcomeException {
        AgileServiceOutcomeExceptionFactory.throwException(((ServiceResult) serviceOutcome).getErrors());
        return null;
    }

    /**
     * True when the outcome's only error has the given message key.
     */
    protected boolean hasSingleError(TOutcome serviceOutcome, String errorKey) {
        List<String> keys = errorKeys(((ServiceResult) serviceOutcome).getErrors());
        return keys.size() == 1 && errorKey.equals(keys.get(0));
    }

    static List<String> errorKeys(ErrorCollection errors) {
        List<String> keys = Lists.newArrayList();
        if (errors != null) {
            for (ErrorCollection.ErrorItem item : errors.getErrors()) {
                keys.add(item.getMessageKey());
            }
        }
        return keys;
    }
}
