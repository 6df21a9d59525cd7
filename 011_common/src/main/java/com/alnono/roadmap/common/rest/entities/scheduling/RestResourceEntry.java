package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Scheduling view of one resource: the person's own absences and presences, plus team-level
 * entries derived from the resource's availability intervals.
 */
@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.NONE)
public class RestResourceEntry {

    @XmlElement
    private String resourceId;
    @XmlElement
    private List<RestAbsence> absences;
    @XmlElement
    private List<RestPresence> presences;
    @XmlElement
    private List<RestAbsence> teamAbsences;
    @XmlElement
    private List<RestPresence> teamPresences;

    @Deprecated
    private RestResourceEntry(){}

    public RestResourceEntry(String resourceId, SchedulingResource resource, SchedulingPerson person){
        this.resourceId = resourceId;
        this.absences = Lists.newArrayList();
        this.presences = Lists.newArrayList();
        this.teamPresences = Lists.newArrayList();
        this.teamAbsences = Lists.newArrayList();
        for (SchedulingInterval absence : person.getAbsenceIntervals()) {
            RestAbsence restAbsence = new RestAbsence(null, null, null);
            restAbsence.setStartDate(absence.getStartDate());
            restAbsence.setEndDate(absence.getEndDate());
            // Identity and bookkeeping fields are cleared so that only the interval data of each
            // entry is sent.
            restAbsence.setVersion(null);
            restAbsence.setId(null);
            restAbsence.setSortOrder(null);
            restAbsence.setDetails(null);
            absences.add(restAbsence);
        }
        for (SchedulingInterval presence : person.getPresenceIntervals()) {
            RestPresence restPresence = new RestPresence(null, null, null);
            restPresence.setStartDate(presence.getStartDate());
            restPresence.setEndDate(presence.getEndDate());
            restPresence.setVersion(null);
            restPresence.setId(null);
            restPresence.setSortOrder(null);
            restPresence.setDetails(null);
            presences.add(restPresence);
        }
        // With base availability at or below zero, only intervals with positive availability
        // become team presences. A null base availability takes the else branch.
        if (resource.getAvailability() != null && resource.getAvailability() <= 0.0) {
            for (SchedulingAvailability availability : resource.getAvailabilityIntervals()) {
                if(availability.getAvailability() != null && availability.getAvailability() > 0.0) {
                    // Synthetic entries carry no id and describe their origin only through the
                    // title.
                    RestPresence presence = new RestPresence(null, null, null);
                    presence.setStartDate(availability.getStartDate());
                    presence.setEndDate(availability.getEndDate());
                    presence.setTitle("Temporary availability");
                    presence.setVersion(null);
                    teamPresences.add(presence);
                }
            }
        } else {
            for (SchedulingAvailability availability : resource.getAvailabilityIntervals()) {

                // A null interval availability counts as zero and yields a team absence.
                if (availability.getAvailability() == null || availability.getAvailability() <= 0.0) {
                    RestAbsence absence = new RestAbsence(null, null, null);
                    absence.setStartDate(availability.getStartDate());
                    absence.setEndDate(availability.getEndDate());
                    absence.setTitle("Zero availability");
                    absence.setVersion(null);
                    teamAbsences.add(absence);
                }
            }
        }
    }

    public String getResourceId() {
        return resourceId;
    }
}
