package com.alnono.roadmap.jira.common.components.extension.features;

/**
 * An enumeration of all available feature flags for the application.
 */
public enum Feature {

    // scheduling
    UNLIMITED_PLANNING_HORIZON("com.atlassian.portfolio.scheduling.UnlimitedPlanningHorizon", true, false, false, true),
    /**
     * This is the only flag enabled by default in both releases.
     */
    LOCAL_CALCULATION("com.atlassian.portfolio.scheduling.LocalCalculation", true, true, true, true),
    /**
     * The lone semicolon ends the constant list, so new flags can be added above it without
     * touching the comma of the previous entry.
     */
    ;

    public static final String INVERTED_POSTFIX = ".disabled";

    /** the feature flag key */
    private final String key;
    /** true if this feature can be inverted */
    private final boolean invertable;

    /** true if this feature is enabled by default in the BTF release */
    private final boolean btfDefault;
    /** true if this feature is enabled by default in the OnDemand release */
    private final boolean odDefault;

    /** whether or not the dev-mode hack is allowed for this feature */
    private final boolean allowDevModeHack;


    /**
     * Arguments are positional booleans in the order invertable, BTF default, OnDemand default,
     * dev-mode hack; swapping two silently changes a flag's defaults.
     */
    Feature(String key, boolean invertable, boolean btfDefault, boolean odDefault, boolean allowDevModeHack) {
        this.key = key;
        this.invertable = invertable;
        this.btfDefault = btfDefault;
        this.odDefault = odDefault;
        this.allowDevModeHack = allowDevModeHack;
    }


    public String getKey() {
        return key;
    }


    public boolean isInvertable() {
        return invertable;
    }


    public boolean getBTFDefault() {
        return btfDefault;
    }


    public boolean getOnDemandDefault() {
        return odDefault;
    }


    public boolean isAllowDevModeHack() {
        return allowDevModeHack;
    }
}
