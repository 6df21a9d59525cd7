package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.persistence.ao.port.IAnonymisationProvider;

/**
 * Replaces a Person title in an anonymised export by "Person" and a running number.
 */
public class PersonAnonymisationProvider implements IAnonymisationProvider {

    private int count = 0;

    @Override
    public String anonymise(String value) {
        count++;
        return "Person " + count;
    }
}
