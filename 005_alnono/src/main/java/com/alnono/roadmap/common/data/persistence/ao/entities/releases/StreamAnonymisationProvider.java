package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.alnono.roadmap.common.data.persistence.ao.port.IAnonymisationProvider;

/**
 * Replaces a Stream title in an anonymised export by "Stream" and a running number.
 */
public class StreamAnonymisationProvider implements IAnonymisationProvider {

    private int count = 0;

    @Override
    public String anonymise(String value) {
        count++;
        return "Stream " + count;
    }
}
