/*
 * Lists the feature flags the plugin checks. Each entry has the flag key looked up in Jira's
 * feature manager, plus the settings that decide its value when the flag is not set.
 */
package com.alnono.roadmap.jira.common.components.extension.features;

public enum Features implements Feature {

    /**
     * Constructor arguments in order: the key, whether it is invertable, the value returned by
     * getBTFDefault, the OnDemand default, and whether a system property may set it in development
     * mode.
     */
    UNLIMITED_PLANNING_HORIZON("com.atlassian.portfolio.scheduling.UnlimitedPlanningHorizon", true, false, false, true),
    LOCAL_CALCULATION("com.atlassian.portfolio.scheduling.LocalCalculation", true, true, true, true),
    AUTOMATIC_CALCULATION_OPTION("com.atlassian.portfolio.scheduling.AutomaticCalculationOption", true, true, true, true),
    FEEDBACK_BUTTON("com.atlassian.portfolio.feedback.FeedbackButton", true, true, true, true),
    ERROR_SERVER_DETAILS("com.atlassian.portfolio.errors.ServerDetails", true, false, false, true),
    ERROR_CLIENT_EXCEPTIONS("com.atlassian.portfolio.errors.ClientExceptions", true, true, true, true),
    INVERTED_DEPENDENCY_CREATION("com.atlassian.portfolio.sync.InvertedDependencies", true, false, false, true),
    TIME_LINE_ANONYMIZED("com.atlassian.portfolio.chart.TimeLineAnonymized", true, false, false, true),
    BUSINESS_VALUE_COLUMN("com.atlassian.portfolio.backlog.BusinessValueColumn", true, false, false, true);


    /**
     * Appended to a key to form its opt-out flag; for an invertable feature, enabling the key plus
     * this suffix turns the feature off even when the key itself is enabled.
     */
    public static final String INVERTED_POSTFIX = ".disabled";

    private final String key;
    private final boolean invertable;
    private final boolean btfDefault;
    private final boolean odDefault;
    private final boolean allowDevModeHack;

    Features(String key, boolean invertable, boolean btfDefault, boolean odDefault, boolean allowDevModeHack) {
        this.key = key;
        this.invertable = invertable;
        this.btfDefault = btfDefault;
        this.odDefault = odDefault;
        this.allowDevModeHack = allowDevModeHack;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isInvertable() {
        return invertable;
    }

    @Override
    public boolean getBTFDefault() {
        return btfDefault;
    }

    @Override
    public boolean getOnDemandDefault() {
        return odDefault;
    }

    @Override
    public boolean isAllowDevModeHack() {
        return allowDevModeHack;
    }
}
