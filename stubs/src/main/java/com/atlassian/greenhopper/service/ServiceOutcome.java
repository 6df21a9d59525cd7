/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.ServiceOutcome), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

public interface ServiceOutcome<T> extends ServiceResult {

    T getValue();
}
