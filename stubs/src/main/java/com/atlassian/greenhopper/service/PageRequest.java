/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.PageRequest), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

public interface PageRequest {

    long getStart();

    int getLimit();
}
