/*
 * Stand-in for the host's API (com.atlassian.crowd.embedded.api.Group), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.crowd.embedded.api;

public interface Group extends Comparable<Group> {

    String getName();
}
