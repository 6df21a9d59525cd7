/*
 * Stand-in for the host's API (com.atlassian.upm.api.license.entity.Organization), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.upm.api.license.entity;

public interface Organization {

    String getName();
}
