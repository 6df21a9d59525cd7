package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem;

import com.alnono.roadmap.common.data.persistence.ao.port.IAnonymisationProvider;

/**
 * Replaces a Work item title in an anonymised export by "Work item" and a running number.
 */
public class WorkItemAnonymisationProvider implements IAnonymisationProvider {

    private int count = 0;

    @Override
    public String anonymise(String value) {
        count++;
        return "Work item " + count;
    }
}
