/*
 * Answers each feature-flag query from a JVM system property named by the feature's key, and falls
 * back to a per-feature default when the property is unset. Each call reads the property afresh,
 * so a launcher can switch a feature by setting its property, and a later change takes effect on
 * the next query.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.jira.common.components.extension.features.Features;

import org.springframework.stereotype.Component;

@Component
public class TestServerFeatureExtension implements FeatureExtension {

    /**
     * Only the text true, in any letter case, gives true, so TRUE and True count. yes, 1 or an
     * empty value give false, not the default.
     */
    private boolean evaluate(Features feature, boolean def) {
        String value = System.getProperty(feature.getKey());
        if (value != null) {
            return "true".equals(value.toLowerCase());
        }
        return def;
    }

    @Override
    public boolean isUnlimitedPlanningHorizonEnabled() {
        return evaluate(Features.UNLIMITED_PLANNING_HORIZON, true);
    }

    @Override
    public boolean isLocalCalculationEnabled() {
        return evaluate(Features.LOCAL_CALCULATION, true);
    }

    @Override
    public boolean isAutomaticCalculationOptionEnabled() {
        return evaluate(Features.AUTOMATIC_CALCULATION_OPTION, true);
    }

    @Override
    public boolean isFeedbackButtonEnabled() {
        return evaluate(Features.FEEDBACK_BUTTON, true);
    }

    @Override
    public boolean isErrorServerDetailsEnabled() {
        // For example, with no property set for ERROR_SERVER_DETAILS this returns false, and
        // setting it to True turns it on.
        return evaluate(Features.ERROR_SERVER_DETAILS, false);
    }

    @Override
    public boolean isInvertedDependencyCreationEnabled() {
        return evaluate(Features.INVERTED_DEPENDENCY_CREATION, false);
    }

    @Override
    public boolean isClientSideExceptionsBummerEnabled() {
        return evaluate(Features.ERROR_CLIENT_EXCEPTIONS, true);
    }

    @Override
    public boolean isTimeLineAnonymized() {
        return evaluate(Features.TIME_LINE_ANONYMIZED, false);
    }

    @Override
    public boolean isBusinessValueColumnEnabled() {
        return evaluate(Features.BUSINESS_VALUE_COLUMN, false);
    }
}
