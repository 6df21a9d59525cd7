package com.alnono.roadmap.jira.common.components.extension.features;

import com.atlassian.jira.config.FeatureManager;
import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.jira.common.components.utils.Distribution;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Feature extension implementation for JIRA.
 * <p>
 * A feature is enabled if it is switched on in JIRA's feature manager or, for features with a BTF override,
 * if JIRA is a BTF distribution.
 */
@Component
@ExportAsService
public class JiraFeatureExtension implements FeatureExtension {

    private final FeatureManager featureManager;

    @Autowired
    public JiraFeatureExtension(final FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    public boolean isUnlimitedPlanningHorizonEnabled() {
        return this.test(Feature.UNLIMITED_PLANNING_HORIZON);
    }

    /**
     * && binds tighter than ||, so a feature is on when it has a BTF override and the host is BTF,
     * or when its key is enabled in the feature manager. A feature without the override depends
     * only on the feature manager.
     */
    private boolean test(final Feature feature) {
        return feature.isBtfOverride() && Distribution.isBTF(featureManager) || featureManager.isEnabled(feature.getKey());
    }

}
