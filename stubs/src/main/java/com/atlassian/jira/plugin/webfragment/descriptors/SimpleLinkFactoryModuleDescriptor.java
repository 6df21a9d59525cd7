/*
 * Stand-in for the host's API (com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.plugin.webfragment.descriptors;

public interface SimpleLinkFactoryModuleDescriptor {

    String getKey();
}
