/*
 * Answers whether each plugin feature is on by mapping it to a Features entry and resolving it
 * through one shared check against Jira's feature manager. It is exported as a service, so other
 * plugin components can ask the same questions.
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
        return test(Features.UNLIMITED_PLANNING_HORIZON);
    }

    @Override
    public boolean isLocalCalculationEnabled() {
        return test(Features.LOCAL_CALCULATION);
    }

    @Override
    public boolean isAutomaticCalculationOptionEnabled() {
        return test(Features.AUTOMATIC_CALCULATION_OPTION);
    }

    @Override
    public boolean isFeedbackButtonEnabled() {
        return test(Features.FEEDBACK_BUTTON);
    }

    @Override
    public boolean isErrorServerDetailsEnabled() {
        return test(Features.ERROR_SERVER_DETAILS);
    }

    @Override
    public boolean isInvertedDependencyCreationEnabled() {
        return test(Features.INVERTED_DEPENDENCY_CREATION);
    }

    @Override
    public boolean isClientSideExceptionsBummerEnabled() {
        return test(Features.ERROR_CLIENT_EXCEPTIONS);
    }

    @Override
    public boolean isTimeLineAnonymized() {
        return test(Features.TIME_LINE_ANONYMIZED);
    }

    @Override
    public boolean isBusinessValueColumnEnabled() {
        return test(Features.BUSINESS_VALUE_COLUMN);
    }

    /**
     * Resolves a flag in fixed precedence: an enabled .disabled flag wins over everything, then an
     * enabled flag key, then, in development mode, a system property of the same name, and last
     * the distribution default. For example, LOCAL_CALCULATION with neither flag set and no
     * property resolves to true on either distribution, while UNLIMITED_PLANNING_HORIZON resolves
     * to false outside OnDemand.
     */
    protected boolean test(Feature feature) {
        // check blacklist first
        if (feature.isInvertable() && featureManager.isEnabled(feature.getKey() + Features.INVERTED_POSTFIX)) {
            return false;
        }

        // check explicit white listing
        if (featureManager.isEnabled(feature.getKey())) {
            return true;
        }

        // check system properties
        if (feature.isAllowDevModeHack() && DevelopmentMode.isOn()) {
            String value = System.getProperty(feature.getKey());
            // A property that is present decides the result outright, compared case-insensitively,
            // and any value other than true means off; an absent property falls through to the
            // defaults.
            if (value != null)
                return "true".equals(value.toLowerCase());
        }

        // use default depending on distribution
        if (Distribution.isOnDemand(featureManager)) {
            return feature.getOnDemandDefault();
        } else {
            return feature.getBTFDefault();
        }
    }
}
