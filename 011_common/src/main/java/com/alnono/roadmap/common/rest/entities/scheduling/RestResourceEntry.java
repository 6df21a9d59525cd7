package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.entities.people.IResource;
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

    public RestResourceEntry(IResource resource){
        this.resourceId = resource.getId();
        this.absences = Lists.newArrayList();
        this.presences = Lists.newArrayList();
        this.teamPresences = Lists.newArrayList();
        this.teamAbsences = Lists.newArrayList();
        IPerson person = resource.getPerson();
        for (IAbsence absence : person.getAbsenceIntervals()) {
            RestAbsence restAbsence = new RestAbsence(absence);
            // Identity and bookkeeping fields are cleared so that only the interval data of each
            // entry is sent.
            restAbsence.setVersion(null);
            restAbsence.setId(null);
            restAbsence.setSortOrder(null);
            restAbsence.setDetails(null);
            absences.add(restAbsence);
        }
        for (IPresence presence : person.getPresenceIntervals()) {
            RestPresence restPresence = new RestPresence(presence);
            restPresence.setVersion(null);
            restPresence.setId(null);
            restPresence.setSortOrder(null);
            restPresence.setDetails(null);
            presences.add(restPresence);
        }
        // With base availability at or below zero, only intervals with positive availability
        // become team presences. A null base availability takes the else branch.
        if (resource.getAvailability() != null && resource.getAvailability() <= 0.0) {
            for (IAvailability availability : resource.getAvailabilityIntervals()) {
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
            for (IAvailability availability : resource.getAvailabilityIntervals()) {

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

}
