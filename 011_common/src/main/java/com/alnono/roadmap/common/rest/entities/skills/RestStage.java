/*
 * XML-serializable stage that can be built from explicit values or by copying any IStage. The copy
 * converts each skill to a RestSkill unless it already is one, so the held list only ever contains
 * RestSkill objects. The plan reference is kept in memory but has no XmlElement, so it is not
 * written out.
 */
package com.alnono.roadmap.common.rest.entities.skills;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "stage")
@XmlAccessorType(XmlAccessType.NONE)
public class RestStage extends BaseRestRankableDescribable implements IStage {

	@XmlElement
	private String color;

	@XmlElement(name = "skills")
	private List<RestSkill> skills;

	@XmlElement
	private Double percentage;

	private IPlan parent;

	@SuppressWarnings("unused")
	@Deprecated
	private RestStage() {
		// for JAXB
	}

	/**
	 * The skills list is stored as passed, not copied. A null or unmodifiable list here makes
	 * addRestSkill fail later.
	 */
	public RestStage(String id, String title, String description, String color, List<RestSkill> skills) {
		super(id, title, description);
		this.color = color;
		this.skills = skills;
	}

	/**
	 * The skills list is first set to an empty list and then replaced by setSkills. The source
	 * stage must return a non-null skill list, because setSkills iterates over it.
	 */
	public RestStage(IStage stage) {
		super(stage);
		this.color = stage.getColor();
		this.skills = Lists.newArrayList();
		this.color = stage.getColor();
		this.percentage = stage.getPercentage();
		this.parent = stage.getPlan();
		setSkills(stage.getSkills());
	}

	@Override
	public String getColor() {
		return color;
	}

	@Override
	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public Double getPercentage() {
		return percentage;
	}

	@Override
	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	@Override
	public List<ISkill> getSkills() {
		// Returns a fresh list widened to ISkill, so adding to it does not change the stage. A
		// null list stays null.
		return skills != null ? Lists.<ISkill> newArrayList(skills) : null;
	}

	@Override
	public IPlan getPlan() {
		return parent;
	}

	@Override
	public void setPlan(IPlan plan) {
		parent = plan;
	}

	/**
	 * Appends to the held list in place, so it needs a non-null, modifiable list.
	 */
	public void addRestSkill(RestSkill skill) {
		skills.add(skill);
	}

	/**
	 * Skills that already are RestSkill are shared by reference, and all others are wrapped in a
	 * new RestSkill. A null argument throws when the loop starts.
	 */
	public void setSkills(List<ISkill> skills) {
		this.skills = Lists.newArrayList();
		for (ISkill skill : skills) {
			if (skill instanceof RestSkill) {
				this.skills.add((RestSkill) skill);
			} else {
				this.skills.add(new RestSkill(skill));
			}
		}
	}

}
