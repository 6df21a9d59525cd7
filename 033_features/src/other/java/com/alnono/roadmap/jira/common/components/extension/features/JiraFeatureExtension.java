/*
 * Answers feature-flag queries by checking Jira's FeatureManager, falling back to a system
 * property in development mode and then to per-distribution defaults.
 */
package com.alnono.roadmap.jira.common.components.extension.features;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.jira.common.components.utils.DevelopmentMode;
import com.alnono.roadmap.jira.common.components.utils.Distribution;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ExportAsService
public class JiraFeatureExtension implements FeatureExtension {

    private final FeatureManager featureManager;

    @Autowired
    public JiraFeatureExtension(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    @Override
    public boolean isUnlimitedPlanningHorizonEnabled() {
        return test(Feature.UNLIMITED_PLANNING_HORIZON);
    }

    @Override
    public boolean isLocalCalculationEnabled() {
        // Reported as enabled regardless of any flag.
        return true;
    }

    private boolean test(Feature feature) {
        // An explicit "<key>.disabled" flag on an invertable feature overrides everything else,
        // even when the plain key is also enabled.
        if (feature.isInvertable() && featureManager.isEnabled(feature.getKey() + ".disabled")) {
            return false;
        }
        if (featureManager.isEnabled(feature.getKey())) {
            return true;
        }
        if (feature.isAllowDevModeHack() && DevelopmentMode.isOn()) {
            String key = System.getProperty(feature.getKey());
            // Only a case-insensitive "true" enables the feature; any other value disables it and
            // skips the distribution defaults.
            if (key != null) {
                return "true".equals(key.toLowerCase());
            }
        }
        // With no flag or override set, Distribution.isOnDemand picks which default applies.
        if (Distribution.isOnDemand(featureManager)) {
            return feature.getOnDemandDefault();
        }
        return feature.getBTFDefault();
    }
}
