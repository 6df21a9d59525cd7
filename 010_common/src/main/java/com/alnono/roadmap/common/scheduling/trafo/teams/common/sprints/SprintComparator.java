/*
 * Orders sprints by ascending start date and, for equal starts, by descending end date, so the
 * longest sprint sharing a start comes first.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;

import java.util.Comparator;

class SprintComparator implements Comparator<SchedulingSprint> {

    @Override
    public int compare(SchedulingSprint o1, SchedulingSprint o2) {

        int startEquality = o1.getStartDate()
                                .compareTo(o2.getStartDate());

        if (startEquality != 0) {
            return startEquality;
        }

        return o2.getEndDate().compareTo(o1.getEndDate());
    }

}
