package com.atlassian.jpo.apis.plugins.access;

/**
 * Work done with a service while it is held.
 */
public interface ServiceCallback<TService, TResult> {

    TResult perform(TService service) throws Exception;
}
