/*
 * Stand-in for the host's API (com.atlassian.jira.plugin.webfragment.SimpleLinkFactory), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.plugin.webfragment;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;
import java.util.Map;

// Both host versions' forms of getLinks are declared: the directory-user one and the application-user one.
public interface SimpleLinkFactory {

    void init(SimpleLinkFactoryModuleDescriptor descriptor);

    List<SimpleLink> getLinks(User user, Map<String, Object> params);

    List<SimpleLink> getLinks(ApplicationUser user, Map<String, Object> params);
}
