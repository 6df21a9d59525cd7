/*
 * Lifecycle-aware component that stores the Active Objects handle and user manager passed to its
 * constructor; its start callback does nothing.
 */
package com.alnono.roadmap.jira.common.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.sal.api.lifecycle.LifecycleAware;

public class LifecycleListener implements LifecycleAware {

    /**
     * JiraEventListener compares enabled plugins' keys with this value and acts only on a match.
     */
    public static final String PLUGIN_KEY = "com.alnono.roadmaps-jira";

    private final ActiveObjects ao;
    private final UserManager userManager;

    public LifecycleListener(ActiveObjects ao, UserManager userManager) {
        this.ao = ao;
        this.userManager = userManager;
    }

    @Override
    public void onStart() {
    }

}
