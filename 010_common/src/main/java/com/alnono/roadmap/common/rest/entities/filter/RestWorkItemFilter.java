/*
 * Carries work-item filter criteria as a JAXB-bound object with the root element filter, and
 * exposes them through the IWorkItemFilter getters. Callers can build one with create() and then
 * chain fluent methods, each of which sets one field and returns the same instance. They can also
 * use the plain setters; both routes write the same fields, so whichever call runs last wins.
 * Every field starts null, and because the access type is NONE, only the annotated fields are read
 * from or written to XML.
 */
package com.alnono.roadmap.common.rest.entities.filter;

import com.alnono.roadmap.common.filter.IWorkItemFilter;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filter")
@XmlAccessorType(XmlAccessType.NONE)
public class RestWorkItemFilter implements IWorkItemFilter {
	@XmlElement
	private String text;

	@XmlElement
	private List<String> teamIds;

	@XmlElement
	private List<String> releaseIds;

	@XmlElement
	private List<String> stageIds;

	@XmlElement
	private List<String> themeIds;

	@XmlElement
	private Double minimumEstimate;

	@XmlElement
	private Double maximumEstimate;

	@XmlElement
	private Boolean showCompleted;

	@XmlElement
	private Integer limit;

	/**
	 * This is the only field with an overriding setter, so it can be changed through the
	 * IWorkItemFilter type after the filter is built; like every annotated field, it is also
	 * written back to XML.
	 */
	@XmlElement
	private Boolean itemsCutoffDueToLimit;

	@Override
	public String getFullTextFilterString() {
		return text;
	}

	@Override
	public Integer getLimit() { return limit; }

	@Override
	public List<String> getTeamIds() {
		return teamIds;
	}

	@Override
	public List<String> getReleaseIds() {
		return releaseIds;
	}

	@Override
	public List<String> getStageIds() {
		return stageIds;
	}

	@Override
	public List<String> getThemeIds() {
		return themeIds;
	}

	@Override
	public Double getMininumEstimate() {
		return minimumEstimate;
	}

	@Override
	public Double getMaximumEstimate() {
		return maximumEstimate;
	}

	@Override
	public Boolean getShowCompleted() {
		return showCompleted;
	}

	@Override
	public Boolean itemsCutoffDueToLimit() {
		return itemsCutoffDueToLimit;
	}

	@Override
	public void setItemsCutoffDueToLimit(Boolean itemsCutoffDueToLimit) {
		this.itemsCutoffDueToLimit = itemsCutoffDueToLimit;
	}

	public static RestWorkItemFilter create(){
		return new RestWorkItemFilter();
	}

	public RestWorkItemFilter text(String text) {
		this.text = text;
		return this;
	}

	public RestWorkItemFilter minEstimate(Double estimate) {
		this.minimumEstimate = estimate;
		return this;
	}

	public RestWorkItemFilter maxEstimate(Double estimate) {
		this.maximumEstimate = estimate;
		return this;
	}

	/**
	 * The field holds the caller's list reference, not a copy, so later changes to that list show
	 * through here; setTeamIds writes the same field.
	 */
	public RestWorkItemFilter teams(List<String> teamIds) {
		this.teamIds = teamIds;
		return this;
	}

	public RestWorkItemFilter stages(List<String> stageIds) {
		this.stageIds = stageIds;
		return this;
	}

	public RestWorkItemFilter themes(List<String> themeIds) {
		this.themeIds = themeIds;
		return this;
	}

	public RestWorkItemFilter limit(Integer limit) {
		this.limit = limit;
		return this;
	}

	public void setReleaseIds(List<String> releaseIds) {
		this.releaseIds = releaseIds;
	}

	public void setTeamIds(List<String> teamIds) {
		this.teamIds = teamIds;
	}

	/**
	 * The setter takes a primitive, so it can never store null; the field is null only until some
	 * value is set here or unmarshalled.
	 */
	public void setShowCompleted(boolean showCompleted) {
		this.showCompleted = showCompleted;
	}

	public void setStageIds(List<String> stageIds) {
		this.stageIds = stageIds;
	}
}
