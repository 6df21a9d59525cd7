/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.application.api.ApplicationKey;
import com.atlassian.jira.application.ApplicationAuthorizationService;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// The applications installed on the instance and the groups each one's role gives access to, kept in memory.
// Roles are in force once an application is installed; a user may use an application when one of the user's
// groups is among its role's groups.
public class MemoryApplicationAuthorizationService implements ApplicationAuthorizationService {

    private final MemoryUserManager userManager;
    private final Map<ApplicationKey, Set<String>> roleGroups = new ConcurrentHashMap<ApplicationKey, Set<String>>();

    public MemoryApplicationAuthorizationService(final MemoryUserManager userManager) {
        this.userManager = userManager;
    }

    public synchronized void addRoleGroup(final ApplicationKey key, final String groupName) {
        Set<String> groups = roleGroups.get(key);
        if (groups == null) {
            groups = Collections.synchronizedSet(new LinkedHashSet<String>());
            roleGroups.put(key, groups);
        }
        groups.add(userManager.addGroup(groupName).getName());
    }

    @Override
    public boolean rolesEnabled() {
        return !roleGroups.isEmpty();
    }

    @Override
    public boolean canUseApplication(final ApplicationUser user, final ApplicationKey key) {
        final Set<String> groups = roleGroups.get(key);
        if (user == null || groups == null) {
            return false;
        }
        for (String group : userManager.getGroupNamesForUser(user.getName())) {
            if (groups.contains(group)) {
                return true;
            }
        }
        return false;
    }
}
