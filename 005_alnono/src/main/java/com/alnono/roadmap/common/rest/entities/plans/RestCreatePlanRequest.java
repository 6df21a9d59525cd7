/*
 * Carries the fields of a plan-creation request as a JAXB element whose root name is filter. The
 * constructor sets four of the fields and the getters expose all five.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filter")
@XmlAccessorType(XmlAccessType.NONE)
public class RestCreatePlanRequest {

	@XmlElement
	private String title;

	@XmlElement
	private String description;

	/**
	 * The bound element name comes from the field, so XML uses accessmode while Java code uses
	 * accessMode.
	 */
	@XmlElement
	private String accessmode;

	@XmlElement
	private String template;

	/**
	 * No constructor parameter sets this, so it is non-null only after unmarshalling input that
	 * contains it.
	 */
	@XmlElement
	private String planningUnit;


	@SuppressWarnings("UnusedDeclaration")
	@Deprecated
	private RestCreatePlanRequest() {
	}


	public RestCreatePlanRequest(String title, String description, String accessMode, String template) {
		this.title = title;
		this.description = description;
		this.accessmode = accessMode;
		this.template = template;
	}


	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public String getAccessMode() {
		return this.accessmode;
	}

	public String getTemplate() {
		return this.template;
	}

	public String getPlanningUnit() {
		return this.planningUnit;
	}

}
