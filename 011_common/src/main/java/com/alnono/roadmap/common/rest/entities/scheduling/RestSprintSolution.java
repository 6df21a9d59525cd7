/*
 * Snapshot of one sprint's scheduling statistics for a team, built through the static create
 * factory. The factory copies the numeric measures from the sprint data and turns each
 * free-capacity and bottleneck resource type into an id tagged "stage" or "skill". When the
 * statistics are null, only id and team are set and every other field stays null.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.retrafo.IResourceTypeDescription;
import com.alnono.roadmap.common.scheduling.retrafo.ISprintData;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sprint")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSprintSolution {

    @XmlElement
    private String id;
    @XmlElement
    private String team;
    @XmlElement
    private Double utilization;
    @XmlElement
    private Double plannedWorkload;
    @XmlElement
    private Double averageWorkload;
    @XmlElement
    private Double availableWorkload;
    @XmlElement
    private List<RestStageOrSkillId> freeCapacities;
    @XmlElement
    private List<RestStageOrSkillId> bottlenecks;

    /**
     * This no-arg constructor serves the XML binding framework and subclasses; the public route is
     * create.
     */
    protected RestSprintSolution() {

    }

    private RestSprintSolution(String sprintId) {
        this.id = sprintId;
    }

    public static RestSprintSolution create(String sprintId, String teamId, ISprintData statistics) {
        RestSprintSolution retVal = new RestSprintSolution(sprintId);
        retVal.team = teamId;
        if (statistics != null) {
            retVal.utilization = statistics.getUtilization();
            retVal.plannedWorkload = statistics.getWorkLoad();
            retVal.averageWorkload = statistics.getAvgResourceUtilization();
            retVal.availableWorkload = statistics.getAvailableWork();
            retVal.freeCapacities = Lists.newArrayList();

            for (IResourceTypeDescription desc : statistics.getFreeCapacitiesOfResourceTypes()) {
                // Generated resource types are labelled "stage" and all others "skill", so a
                // generated type with id "a" becomes ("a", "stage"); the bottleneck loop below
                // applies the same rule.
                retVal.freeCapacities.add(new RestStageOrSkillId(desc.getId(), desc.isGenerated() ? "stage" : "skill"));
            }

            retVal.bottlenecks = Lists.newArrayList();
            // Entries keep the iteration order of the collection the statistics return.
            for (IResourceTypeDescription desc : statistics.getPriorizedBottleneckResourceTypes()) {
                retVal.bottlenecks.add(new RestStageOrSkillId(desc.getId(), desc.isGenerated() ? "stage" : "skill"));
            }
        }

        return retVal;
    }
}
