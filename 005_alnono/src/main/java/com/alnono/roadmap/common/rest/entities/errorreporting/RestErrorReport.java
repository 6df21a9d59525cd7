/*
 * Holds an error report's text, plan id, sender name and recipient as a JAXB report element. It
 * has only a private constructor and getters, so its values arrive through unmarshalling.
 */
package com.alnono.roadmap.common.rest.entities.errorreporting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "report")
@XmlAccessorType(XmlAccessType.NONE)
public class RestErrorReport {

	@XmlElement
	private String report;

	@XmlElement
	private String planId;

	@XmlElement
	private String fromName;

	@XmlElement
	private String to;


	/**
	 * JAXB reaches this constructor reflectively, hence the unused-warning suppression.
	 */
	@SuppressWarnings("UnusedDeclaration")
	@Deprecated
	private RestErrorReport() {
	}


	public String getReport() {
		return this.report;
	}

	public String getPlanId() {
		return this.planId;
	}

	public String getFromName() {
		return this.fromName;
	}

	public String getTo() {
		return this.to;
	}

}
