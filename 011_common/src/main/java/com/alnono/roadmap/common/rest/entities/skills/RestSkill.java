/*
 * REST form of a skill. BaseRestRankableDescribable supplies id, title and description, percentage
 * is the only field of its own written as an XML element, and the stage is held in memory only for
 * the ISkill interface. An instance is built either from plain values or by copying another
 * ISkill.
 */
package com.alnono.roadmap.common.rest.entities.skills;

import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A skill of a stage and its share of the stage.
 */
@XmlRootElement(name = "skill")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSkill extends BaseRestRankableDescribable implements ISkill {

	@XmlElement
	private Double percentage;

	/**
	 * Not an XmlElement, so the stage is never serialized.
	 */
	private IStage stage;

	@SuppressWarnings("unused")
	@Deprecated
	private RestSkill() {
		// for JAXB
	}

	/**
	 * Percentage and stage stay null until their setters fill them.
	 */
	public RestSkill(String id, String title, String description) {
		super(id, title, description);
	}

	/**
	 * Copies the percentage value and stores the stage reference that getStage returns.
	 */
	public RestSkill(ISkill skill) {
		super(skill);
		this.percentage = skill.getPercentage();
		this.stage = skill.getStage();
	}

	@Override
	public Double getPercentage() {
		return percentage;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	@Override
	public IStage getStage() {
		return stage;
	}

	@Override
	public void setStage(IStage stage) {
		this.stage = stage;
	}
}
