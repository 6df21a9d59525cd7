package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.persistence.ao.port.IAnonymisationProvider;

/**
 * Replaces a Team title in an anonymised export by "Team" and a running number.
 */
public class TeamAnonymisationProvider implements IAnonymisationProvider {

    private int count = 0;

    @Override
    public String anonymise(String value) {
        count++;
        return "Team " + count;
    }
}
