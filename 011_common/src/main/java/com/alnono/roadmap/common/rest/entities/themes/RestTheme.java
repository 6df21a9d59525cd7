/*
 * REST form of a theme. The base class supplies id, title and description, color and percentage
 * are written as XML elements, and the owning plan is held only in memory behind the ITheme
 * accessors. One constructor takes plain values; the other copies an existing ITheme.
 */
package com.alnono.roadmap.common.rest.entities.themes;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.rest.entities.common.BaseRestRankableDescribable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A theme of a plan, its colour and its share of the plan.
 */
@XmlRootElement(name = "theme")
@XmlAccessorType(XmlAccessType.NONE)
public class RestTheme extends BaseRestRankableDescribable implements ITheme {

	@XmlElement
	private String color;

	@XmlElement
	private Double percentage;

	/**
	 * Not an XmlElement, so the plan is never serialized.
	 */
	private IPlan plan;

	@SuppressWarnings("unused")
	@Deprecated
	private RestTheme() {
		// for JAXB
	}

	/**
	 * Percentage and plan stay null until their setters are called.
	 */
	public RestTheme(String id, String title, String description, String color) {
		super(id, title, description);
		this.color = color;
	}

	/**
	 * Stores the plan reference that theme.getPlan returns, so this object points at the same plan
	 * as the source theme.
	 */
	public RestTheme(ITheme theme) {
		super(theme);
		this.color = theme.getColor();
		this.percentage = theme.getPercentage();
		this.plan = theme.getPlan();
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
	public IPlan getPlan() {
		return plan;
	}

	@Override
	public void setPlan(IPlan plan) {
		this.plan = plan;
	}
}
