package com.alnono.roadmap.jira.common.components.utils;

import com.atlassian.jira.config.FeatureManager;

/**
 * Tells the hosted (OnDemand) distribution of the issue tracker from the installed one (BTF).
 */
public class Distribution {

    public static boolean isOnDemand(FeatureManager featureManager) {
        return featureManager.isOnDemand();
    }

    public static boolean isBTF(FeatureManager featureManager) {
        return !isOnDemand(featureManager);
    }
}
