/*
 * Scheduling annotation that reports how much of a work item could not be scheduled. It adds this
 * amount to the work item id and annotation type held by the base class.
 */
package com.alnono.roadmap.common.rest.entities.scheduling.annotations;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "annotation")
@XmlAccessorType(XmlAccessType.NONE)
public class RestNotFullyScheduledAnnotation extends RestSchedulingAnnotation {

	@XmlElement
	Double unscheduledAmout;

	@SuppressWarnings("unused")
    @Deprecated
	private RestNotFullyScheduledAnnotation() {
		// needed for JAXB
	}

	/**
	 * The amount is stored as given. A null value leaves the element out of the XML.
	 */
	public RestNotFullyScheduledAnnotation(String workitemId, String annotationType, Double unscheduledAmout) {
		super(workitemId, annotationType);
		this.unscheduledAmout = unscheduledAmout;
	}
}
