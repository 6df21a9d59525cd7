/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.ServiceResult), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

public interface ServiceResult {

    boolean isValid();

    ErrorCollection getErrors();
}
