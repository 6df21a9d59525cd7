/*
 * Holds one scheduled piece of work in a serializable form: the item, resource, skill, stage and
 * release it belongs to, its workload, and its start and end in milliseconds. createFunction
 * builds these from scheduling assignments by looking up the parent epic, the initiative and the
 * stage in the given maps. The relevance checks and getWorkItemIds treat the story, epic and
 * initiative ids alike, so a query at any of these levels finds the assignment.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public class RestSchedulingAssignment {

    @XmlElement
    private String initiative;

    @XmlElement
    private String epic;

    @XmlElement
    private String story;

    @XmlElement
    private String resource;

    @XmlElement
    private String skill;

    @XmlElement
    private String stage;

    @XmlElement
    private String release;

    @XmlElement
    private double workload;

    @XmlElement
    private long start;

    @XmlElement
    private long end;

    @Deprecated // only needed for serialization
    private RestSchedulingAssignment() {

    }

    public RestSchedulingAssignment(String initiative, String epic, String story, String resource, String skill, String stage, String release, double workload, long start, long end) {
        this.initiative = initiative;
        this.epic = epic;
        this.story = story;
        this.resource = resource;
        this.skill = skill;
        this.stage = stage;
        this.release = release;
        this.workload = workload;
        this.start = start;
        this.end = end;
    }

    /**
     * Returns true as soon as any id in the set matches; an empty set gives false.
     */
    public boolean isRelevantForWorkItem(Set<String> workItemIds) {
        for (String workItemId: workItemIds) {
            if (isRelevantForWorkItem(workItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the id with story, epic and initiative in turn, skipping fields that are null.
     */
    public boolean isRelevantForWorkItem(String workItemId) {
        if (story != null && story.equals(workItemId)) {
            return true;
        }
        if (epic != null && epic.equals(workItemId)) {
            return true;
        }
        if (initiative != null && initiative.equals(workItemId)) {
            return true;
        }
        return false;
    }

    public String getResourceId() {
        return this.resource;
    }

    public static Function<ISchedulingAssignment, RestSchedulingAssignment> createFunction(final Map<String, String> initiativesPerEpic, final Map<String, String> epicPerStory, final Map<String, String> stagePerSkill) {
        return new Function<ISchedulingAssignment, RestSchedulingAssignment>() {
            @Override
            public RestSchedulingAssignment apply(ISchedulingAssignment input) {
                String story = input.getWorkItemId();
                String epic = epicPerStory.get(input.getWorkItemId());
                // Stage stays null when the skill has no entry in stagePerSkill.
                String stage = stagePerSkill.get(input.getSkillId());

                // An item with no epic entry is treated as an epic itself. Example: work item S1
                // with epicPerStory {S1=E1} and initiativesPerEpic {E1=I1} gives story S1, epic E1
                // and initiative I1. Work item E2, absent from epicPerStory, gives story null,
                // epic E2 and whatever initiative is mapped to E2, or null.
                if (epic == null) {
                    epic = story;
                    story = null;
                }

                String initiative = initiativesPerEpic.get(epic);

                return new RestSchedulingAssignment(initiative, epic, story, input.getResourceId(), input.getSkillId(), stage, input.getReleaseId(), input.getWorkLoad(), input.getWorkInterval().getStartMillis(), input.getWorkInterval().getEndMillis());
            }
        };
    }

    public String getReleaseId() {
        return release;
    }

    public String getSkillId() {
        return skill;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public double getWorkload() {
        return workload;
    }

    /**
     * Returns a new list in the order story, epic, initiative and leaves out null fields, so it
     * holds zero to three ids.
     */
    public Collection<String> getWorkItemIds() {
        Collection<String> ids = Lists.newArrayList();

        if (story != null) {
            ids.add(story);
        }

        if (epic != null) {
            ids.add(epic);
        }
        if (initiative != null) {
            ids.add(initiative);
        }
        return ids;
    }
}
