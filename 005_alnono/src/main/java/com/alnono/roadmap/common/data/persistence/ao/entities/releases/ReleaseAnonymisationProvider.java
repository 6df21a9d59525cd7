package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.data.persistence.ao.port.IAnonymisationProvider;

/**
 * Replaces a Release title in an anonymised export by "Release" and a running number.
 */
public class ReleaseAnonymisationProvider implements IAnonymisationProvider {

    private int count = 0;

    @Override
    public String anonymise(String value) {
        count++;
        return "Release " + count;
    }
}
