/*
 * Snapshot of a scheduling ability: the constructor reads the source's ability value once, and the
 * getter returns that stored number.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.data.entities.people.SchedulingAbility;

class TransferableAbility implements SchedulingAbility {

    private Double abilityValue;

    TransferableAbility(SchedulingAbility ability) {
        this.abilityValue = ability.getAbilityValue();
    }

    @Override
    public Double getAbilityValue() {
        return abilityValue;
    }
}
