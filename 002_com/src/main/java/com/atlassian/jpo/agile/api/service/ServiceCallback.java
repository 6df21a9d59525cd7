package com.atlassian.jpo.agile.api.service;

/**
 * Work done with a service while it is held.
 */
public interface ServiceCallback<TService, TResult> {

    TResult perform(TService service) throws Exception;
}
