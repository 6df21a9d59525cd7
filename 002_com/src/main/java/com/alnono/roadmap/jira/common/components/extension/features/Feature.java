package com.alnono.roadmap.jira.common.components.extension.features;

/**
 * A feature flag: its feature-manager key and how its state is decided when no flag is set.
 */
public interface Feature {

    String getKey();

    /**
     * Whether the flag key + ".disabled" switches the feature off.
     */
    boolean isInvertable();

    /**
     * The state on an installed (BTF) instance.
     */
    boolean getBTFDefault();

    /**
     * The state on a hosted (OnDemand) instance.
     */
    boolean getOnDemandDefault();

    /**
     * Whether a system property of the same name may set the feature in development mode.
     */
    boolean isAllowDevModeHack();
}
