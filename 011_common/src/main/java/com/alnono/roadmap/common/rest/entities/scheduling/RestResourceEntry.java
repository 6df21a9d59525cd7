/*
 * Flattens one scheduling resource and its person into four interval lists for XML output.
 * Personal absences and presences come from the person. Team-level presences or absences come from
 * the resource's availability intervals. The resource's overall availability picks the branch: at
 * zero or below, only intervals with positive availability become temporary presences; otherwise
 * only intervals with zero, negative or missing availability become absences. So at most one of
 * the two team lists is filled for each entry.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "resource")
@XmlAccessorType(XmlAccessType.NONE)
public class RestResourceEntry {

    @XmlElement
    private String resourceId;
    @XmlElement
    private List<RestResourceInterval> absences;
    @XmlElement
    private List<RestResourceInterval> presences;
    @XmlElement
    private List<RestResourceInterval> teamAbsences;
    @XmlElement
    private List<RestResourceInterval> teamPresences;

    @Deprecated
    private RestResourceEntry(){}

    public RestResourceEntry(String resourceId, SchedulingResource resource, SchedulingPerson person){
        this.resourceId = resourceId;
        this.absences = Lists.newArrayList();
        this.presences = Lists.newArrayList();
        this.teamPresences = Lists.newArrayList();
        // All four lists start empty, so the loops below need no null checks and the lists are
        // never null.
        this.teamAbsences = Lists.newArrayList();
        // Only the interval data of each entry is sent.
        for (SchedulingInterval absence : person.getAbsenceIntervals()) {
            absences.add(new RestResourceInterval(null, absence.getStartDate(), absence.getEndDate()));
        }
        for (SchedulingInterval presence : person.getPresenceIntervals()) {
            presences.add(new RestResourceInterval(null, presence.getStartDate(), presence.getEndDate()));
        }
        // A null overall availability takes the else branch. For example, intervals at 0.5 and 0.0
        // give one team presence (the 0.5 one) when the overall value is 0.0, but one team absence
        // (the 0.0 one) when the overall value is 1.0.
        if (resource.getAvailability() != null && resource.getAvailability() <= 0.0) {
            for (SchedulingAvailability availability : resource.getAvailabilityIntervals()) {
                if(availability.getAvailability() != null && availability.getAvailability() > 0.0) {
                    // Synthetic entries describe their origin only through the title.
                    teamPresences.add(new RestResourceInterval("Temporary availability", availability.getStartDate(), availability.getEndDate()));
                }
            }
        } else {
            for (SchedulingAvailability availability : resource.getAvailabilityIntervals()) {

                // Here a missing interval availability counts as zero and produces an absence,
                // while the branch above skips such intervals.
                if (availability.getAvailability() == null || availability.getAvailability() <= 0.0) {
                    teamAbsences.add(new RestResourceInterval("Zero availability", availability.getStartDate(), availability.getEndDate()));
                }
            }
        }
    }

    /**
     * RestTeamEntry uses this id to match and collect its resources.
     */
    public String getResourceId() {
        return resourceId;
    }
}
