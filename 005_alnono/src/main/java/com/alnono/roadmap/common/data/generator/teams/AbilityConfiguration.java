package com.alnono.roadmap.common.data.generator.teams;

/**
 * An ability on the stage or skill with the title.
 */
public class AbilityConfiguration implements IAbilityConfiguration {

    private final String title;
    private final Double value;

    public AbilityConfiguration(String title, Double value) {
        this.title = title;
        this.value = value;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
