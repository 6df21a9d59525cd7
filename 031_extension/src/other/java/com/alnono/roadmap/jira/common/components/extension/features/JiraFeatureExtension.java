/*
 * Answers the FeatureExtension on/off questions for four features by sending each through one
 * lookup that combines Jira's FeatureManager flags, a development-mode system property and
 * per-distribution defaults.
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
        return test(Feature.LOCAL_CALCULATION);
    }

    @Override
    public boolean isAutomaticCalculationOptionEnabled() {
        return test(Feature.AUTOMATIC_CALCULATION_OPTION);
    }

    @Override
    public boolean isFeedbackButtonEnabled() {
        return test(Feature.FEEDBACK_BUTTON);
    }

    /**
     * The checks run in order and the first match wins. For an invertable feature with key "k", an
     * enabled "k.disabled" flag returns false even if "k" is also enabled; otherwise an enabled
     * "k" returns true. Next, if the dev-mode hack is allowed and development mode is on, a set
     * system property "k" decides, where "TRUE" gives true and any other value gives false. Only
     * then does the OnDemand or BTF default apply.
     */
    private boolean test(Feature feature) {
        if (feature.isInvertable() && featureManager.isEnabled(feature.getKey() + ".disabled")) {
            return false;
        }
        else if (featureManager.isEnabled(feature.getKey())) {
            return true;
        }
        if (feature.isAllowDevModeHack() && DevelopmentMode.isOn()) {
            String key = System.getProperty(feature.getKey());
            if (key != null) {
                return "true".equals(key.toLowerCase());
            }
        }
        if (Distribution.isOnDemand(featureManager)) {
            return feature.getOnDemandDefault();
        }
        else {
            return feature.getBTFDefault();
        }
    }
}
