/*
 * Serializable snapshot of a scheduling result: assignments, teams, streams, stages, sprints,
 * annotations, dependency and hierarchy data, plus timing metadata. RestSchedulingSolutionFactory
 * builds it through the package-private constructor, and JAXB uses the private no-arg one. The
 * query methods below scan the assignment and team lists linearly to answer questions that link
 * work items, releases, resources and teams.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;


import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "solution")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSchedulingSolution {

    @XmlElement
    private Long version;

    /**
     * Set only when replannedDate is non-null, so otherwise it stays null rather than false.
     */
    @XmlElement
    private Boolean isReplanned;

    @XmlElement
    private Long replannedDate;

    @XmlElement
    private Long planStartTimestamp;

    @XmlElement
    private List<RestSchedulingAssignment> assignments;

    @XmlElement
    private List<RestTeamEntry> teams;

    @XmlElement
    private List<RestStageEntry> stages;

    @XmlElement
    private List<RestStreamEntry> streams;

    @XmlElement
    private List<RestSprintSolution> sprints;

    @XmlElement
    private List<RestSchedulingAnnotation> annotations;

    @XmlElement
    private RestDependencyInformation dependencyInformation;

    @XmlElement
    private RestHierarchyInformation hierachyInformation;

    @XmlElement
    private String planningUnit;

    /**
     * These timing fields are not set by the constructor; they stay null until setMetaData is
     * called.
     */
    @XmlElement
    private Long solverCreationTime;

    @XmlElement
    private Long solveTime;

    /**
     * No-arg constructor for JAXB unmarshalling; it leaves every field null.
     */
    @Deprecated
    private RestSchedulingSolution() {
    }

    RestSchedulingSolution(Long version, Long replannedDate, Long planStartTimestamp,
                           SchedulingConfig planConfiguration,
                           List<RestSchedulingAssignment> assignments, List<RestTeamEntry> teams,
                           List<RestStreamEntry> streams,
                           List<RestStageEntry> stages, List<RestSprintSolution> sprints,
                           List<RestSchedulingAnnotation> annotations,
                           RestDependencyInformation dependencyInformation,
                           RestHierarchyInformation hierachyInformation) {
        this.version = version;
        this.replannedDate = replannedDate;

        if (this.replannedDate != null) {
            this.isReplanned = true;
        }

        this.planStartTimestamp = planStartTimestamp;
        this.assignments = assignments;
        this.teams = teams;
        this.streams = streams;
        this.stages = stages;
        this.sprints = sprints;
        this.annotations = annotations;
        // planConfiguration must be non-null, because its planning unit is read here. A null
        // planning unit makes isValid return false.
        this.planningUnit = planConfiguration.getPlanningUnit();

        this.dependencyInformation = dependencyInformation;

        this.hierachyInformation = hierachyInformation;
    }

    public boolean isValid() {
        return planningUnit != null;
    }

    /**
     * The timings of the calculation that made this solution, in milliseconds.
     */
    public void setMetaData(long solverCreationTime, long solveTime) {
        this.solverCreationTime = solverCreationTime;
        this.solveTime = solveTime;
    }

    public Long getSolverCreationTime() {
        return solverCreationTime;
    }

    public Long getSolveTime() {
        return solveTime;
    }

    /**
     * Milliseconds from the plan start to the latest assignment end; 0 without assignments or
     * plan start.
     */
    public Long getLength() {
        if (planStartTimestamp == null || assignments == null || assignments.isEmpty()) {
            return 0L;
        }
        long end = planStartTimestamp;
        for (RestSchedulingAssignment assignment : assignments) {
            end = Math.max(end, assignment.getEnd());
        }
        return end - planStartTimestamp;
    }

    public List<RestSchedulingAssignment> getAssignments() {
        return assignments;
    }

    public Long getVersion() {
        return version;
    }

    public Long getPlanStartTimestamp() {
        return planStartTimestamp;
    }

    public List<RestStreamEntry> getStreams() {
        return streams;
    }

    /**
     * Returns the interval of the first release in stream order whose id matches, or null when
     * none does. streams must be non-null.
     */
    public RestSolutionInterval getCalculatedReleaseInterval(String releaseId) {
        for (RestStreamEntry stream : streams) {
            for (RestReleaseEntry release : stream.getReleases()) {
                if (releaseId.equals(release.getId())) {
                    return release.getCalculatedInterval();
                }
            }
        }

        return null;
    }

    /**
     * @param workItemId the id of the work item for which release ids should be retrieved
     * @return the ids of all releases that are relevant for the given work item id
     */
    public Set<String> getReleaseIdsForWorkItem(String workItemId) {
        // Unlike getLength, this does not guard against a null assignment list. The set removes
        // duplicate release ids across assignments.
        Set<String> releases = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (assignment.isRelevantForWorkItem(workItemId)) {
                releases.add(assignment.getReleaseId());
            }
        }

        return releases;
    }

    /**
     * @param workItemId the id of the work item for which resource ids should be retrieved
     * @return the ids of all resources that are relevant for the given work item id
     */
    public Set<String> getResourceIdsForWorkItem(String workItemId) {
        // Same scan as the release lookup, collecting resource ids instead; the set removes
        // duplicates.
        Set<String> resourcesForWorkItem = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (assignment.isRelevantForWorkItem(workItemId)) {
                resourcesForWorkItem.add(assignment.getResourceId());
            }
        }

        return resourcesForWorkItem;
    }

    /**
     * A null input gives an empty set. Each resource is checked against every team, so a resource
     * held by two teams adds both team ids.
     */
    public Set<String> getTeamIdsForResources(Set<String> resources) {
        if (resources == null) {
            return Sets.newHashSet();
        }
        Set<String> teams = Sets.newHashSet();
        for (String resourceId : resources) {
            for (RestTeamEntry team : this.teams) {
                if (team.hasResource(resourceId)) {
                    teams.add(team.getId());
                }
            }
        }

        return teams;
    }

    /**
     * Unions the work item ids of every assignment whose resource is in the set; a null input
     * gives an empty set.
     */
    public Set<String> getWorkItemIdsForResourceIds(Set<String> resourceIds) {
        if (resourceIds == null) {
            return Sets.newHashSet();
        }
        Set<String> retVal = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (resourceIds.contains(assignment.getResourceId())) {
                retVal.addAll(assignment.getWorkItemIds());
            }
        }

        return retVal;
    }

    /**
     * releaseIds is a List, so contains is a linear scan for each assignment.
     */
    public Set<String> getWorkItemIdsForReleaseIds(List<String> releaseIds) {
        if (releaseIds == null) {
            return Sets.newHashSet();
        }
        Set<String> retVal = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (releaseIds.contains(assignment.getReleaseId())) {
                retVal.addAll(assignment.getWorkItemIds());
            }
        }

        return retVal;
    }

    /**
     * Unions the resource ids of the teams whose id is listed; ids that match no team add nothing.
     */
    public Set<String> getResourceIdsForTeamIds(List<String> teamIds) {
        if (teamIds == null) {
            return Sets.newHashSet();
        }
        Set<String> retVal = Sets.newHashSet();

        for (RestTeamEntry team : teams) {
            if (teamIds.contains(team.getId())) {
                retVal.addAll(team.getResourceIds());
            }
        }
        return retVal;
    }
}
