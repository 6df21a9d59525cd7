package com.alnono.roadmap.jira.common.components.extension.features;

public enum Feature {
    /**
     * The only constant that is off by default on both flavors.
     */
    UNLIMITED_PLANNING_HORIZON("com.atlassian.portfolio.scheduling.UnlimitedPlanningHorizon", true, false, false, true),
    LOCAL_CALCULATION("com.atlassian.portfolio.scheduling.LocalCalculation", true, true, true, true),

    /**
     * Handles visibility of the automatic calculation option.
     */
    AUTOMATIC_CALCULATION_OPTION("com.atlassian.portfolio.scheduling.AutomaticCalculationOption", true, true, true, true),

    /**
     * Handles visibility of the feedback button.
     */
    FEEDBACK_BUTTON("com.atlassian.portfolio.feedback.FeedbackButton", true, true, true, true);

    /**
     * None of the keys above end with this suffix.
     */
    final public static String INVERTED_POSTFIX = ".disabled";

    private final String key;
    private final boolean invertable;
    private final boolean btfDefault;
    private final boolean odDefault;
    private final boolean allowDevModeHack;

    /**
     * The four booleans are positional: invertable, BTF default, OnDemand default, dev-mode hack.
     * Swapping two still compiles but silently changes a flag.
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

    // These default values change depending what flavor of JIRA to be lit up
    public boolean getBTFDefault() {
        return btfDefault;
    }

    // These default values change depending what flavor of JIRA to be lit up
    public boolean getOnDemandDefault() {
        return odDefault;
    }

    public boolean isAllowDevModeHack() {
        return allowDevModeHack;
    }
}
