package com.alnono.roadmap.jira.common.components.extension.features;

/**
 * Features that can be enabled or disabled, each identified by its feature key and carrying a BTF override flag.
 */
enum Feature
{
    /**
     * The trailing comma before the semicolon lets more constants be appended without editing this
     * line.
     */
    UNLIMITED_PLANNING_HORIZON("com.atlassian.portfolio.scheduling.UnlimitedPlanningHorizon", true),;

    private final String key;
    private final boolean btfOverride;

    Feature(String key, boolean btfOverride)
    {
        this.key = key;
        this.btfOverride = btfOverride;
    }

    String getKey()
    {
        return key;
    }

    boolean isBtfOverride()
    {
        return btfOverride;
    }
}
