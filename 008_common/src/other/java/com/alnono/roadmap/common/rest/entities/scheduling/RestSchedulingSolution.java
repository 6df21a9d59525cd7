/*
 * Carries a finished scheduling solution for transfer: assignments, teams, streams with their
 * releases, stages, sprints, annotations, dependency and hierarchy data, plus the version,
 * replanning and planning-unit fields. The query methods scan the assignment and team lists to map
 * between work items, resources, teams and releases, and they read release intervals from the
 * streams. An assignment matches a work item id at story, epic or initiative level.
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

    @Deprecated // only used for marshalling
    private RestSchedulingSolution() {

    }

    /**
     * planConfiguration must be non-null, since its planning unit is read here.
     */
    RestSchedulingSolution(Long version, Long replannedDate, Long planStartTimestamp, SchedulingConfig planConfiguration, List<RestSchedulingAssignment> assignments, List<RestTeamEntry> teams, List<RestStreamEntry> streams, List<RestStageEntry> stages, List<RestSprintSolution> sprints, List<RestSchedulingAnnotation> annotations, RestDependencyInformation dependencyInformation, RestHierarchyInformation hierachyInformation) {
        this.version = version;
        this.replannedDate = replannedDate;
        // isReplanned is set to true only when a replanned date is given; otherwise it stays null
        // rather than false.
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
        this.planningUnit = planConfiguration.getPlanningUnit();
        this.dependencyInformation = dependencyInformation;
        this.hierachyInformation = hierachyInformation;
    }

    /**
     * A solution counts as valid exactly when it carries a planning unit.
     */
    public boolean isValid() {
        return this.planningUnit != null;
    }

    public List<RestSchedulingAssignment> getAssignments() {
        return assignments;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Returns the calculated interval of the first release with this id, scanning streams in list
     * order, or null if none matches. releaseId must not be null because equals is called on it,
     * and streams must be non-null.
     */
    public RestSolutionInterval getCalculatedReleaseInterval(String releaseId) {
        for (RestStreamEntry stream : this.streams) {
            for (RestReleaseEntry release: stream.getReleases()) {
                if (releaseId.equals(release.getId())) {
                    return release.getCalculatedInterval();
                }
            }
        }
        return null;
    }

    /**
     * Collects the release of each assignment relevant to the work item at any hierarchy level. An
     * assignment without a release adds null to the set.
     */
    public Set<String> getReleaseIdsForWorkItem(String workItemId) {
        Set<String> releases = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (assignment.isRelevantForWorkItem(workItemId)) {
                releases.add(assignment.getReleaseId());
            }
        }
        return releases;
    }

    public Set<String> getResourceIdsForWorkItem(String workItemId) {
        Set<String> resourcesForWorkItem = Sets.newHashSet();

        for (RestSchedulingAssignment assignment : assignments) {
            if (assignment.isRelevantForWorkItem(workItemId)) {
                resourcesForWorkItem.add(assignment.getResourceId());
            }
        }
        return resourcesForWorkItem;
    }

    /**
     * A null set gives an empty result, and a resource that belongs to several teams adds each of
     * those teams.
     */
    public Set<String> getTeamIdsForResources(Set<String> resources) {
        if (resources == null) return Sets.newHashSet();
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
     * Example: an assignment with story S1, epic E1, initiative I1 and resource R1 adds S1, E1 and
     * I1 when resourceIds contains R1.
     */
    public Set<String> getWorkItemIdsForResourceIds(Set<String> resourceIds) {
        if (resourceIds == null) return Sets.newHashSet();
        Set<String> retVal = Sets.newHashSet();
        for (RestSchedulingAssignment assignment: this.assignments) {
            if (resourceIds.contains(assignment.getResourceId())) {
                retVal.addAll(assignment.getWorkItemIds());
            }
        }
        return retVal;
    }

    /**
     * Works like getWorkItemIdsForResourceIds but selects assignments by release id; a null list
     * gives an empty set.
     */
    public Set<String> getWorkItemIdsForReleaseIds(List<String> releaseIds) {
        if (releaseIds == null) return Sets.newHashSet();
        Set<String> retVal = Sets.newHashSet();
        for (RestSchedulingAssignment assignment: this.assignments) {
            if (releaseIds.contains(assignment.getReleaseId())) {
                retVal.addAll(assignment.getWorkItemIds());
            }
        }
        return retVal;
    }

    /**
     * Unions the resource ids of each team whose id is in the list. A null list gives an empty
     * set, and an empty list matches no team.
     */
    public Set<String> getResourceIdsForTeamIds(List<String> teamIds) {
        if (teamIds == null) return Sets.newHashSet();
        Set<String> retVal = Sets.newHashSet();

        for (RestTeamEntry team: this.teams) {
            if (teamIds.contains(team.getId())) {
                retVal.addAll(team.getResourceIds());
            }
        }
        return retVal;
    }
}
