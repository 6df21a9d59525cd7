/*
 * Holds an id and a type label for XML output; RestSprintSolution sets the label to "stage" or
 * "skill", and the private no-arg constructor is there for binding.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stageOrSkill")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStageOrSkillId {

    @XmlElement
    private String id;
    @XmlElement
    private String type;

    private RestStageOrSkillId() {

    }

    public RestStageOrSkillId(String id, String type) {
        this.id = id;
        this.type = type;
    }
}
