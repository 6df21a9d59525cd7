/*
 * Flattens a scheduling stage into its id and the ids of its skills, in the order stage.getSkills
 * returns them, for JAXB output.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.skills.SchedulingSkill;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A stage of the solution with the ids of its skills.
 */
@XmlRootElement(name = "stage")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStageEntry {

    @XmlElement
    private String id;

    @XmlElement
    private List<String> skills;

    /**
     * Used only by JAXB. It leaves id and skills null.
     */
    @Deprecated
    private RestStageEntry() {
    }

    /**
     * Copies only the ids, so the entry keeps no reference to the stage or its skill objects. A
     * stage without skills gives an empty list, not null.
     */
    public RestStageEntry(SchedulingStage stage) {
        this.id = stage.getId();
        this.skills = Lists.newArrayList();
        for (SchedulingSkill skill : stage.getSkills()) {
            skills.add(skill.getId());
        }
    }
}
