/*
 * Carries a typed message, with an optional cause and data string, as a JAXB message element.
 * Access type NONE binds only the annotated fields. Public code builds it from a type and text,
 * and package code may also add a cause. fromViolationMessage maps a violation and folds its
 * arguments into the data field.
 */
package com.alnono.roadmap.common.rest.entities.common.messaging;

import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.google.common.base.Joiner;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.NONE)
public class RestMessage {

	@XmlElement
	protected String message;

	@XmlElement
	protected String type;

	@XmlElement
	protected String cause;

	@XmlElement
	protected String data;



	/**
	 * JAXB needs a no-argument constructor to unmarshal, and this one leaves every field null.
	 */
	@Deprecated
	protected RestMessage() {
	}

	public RestMessage(String type, String message) {
		this.type = type;
		this.message = message;
	}

	RestMessage(String type, String message, String cause) {
		this.type = type;
		this.message = message;
		this.cause = cause;
	}


	public void setData(String data) {
		this.data = data;
	}


	public String getData() {
		return this.data;
	}

	public String getMessage() {
		return message;
	}

	public String getType() {
		return type;
	}

	public String getCause() {
		return cause;
	}

	/**
	 * The violation's type and key become the message's type and message; its values, if any,
	 * the data (comma separated).
	 */
	public static RestMessage fromViolationMessage(ViolationMessage violation) {
		RestMessage retVal = new RestMessage(violation.getViolationType(), violation.getMessage());
		// Arguments x and y give data "x,y", while no arguments leave data null.
		if (!violation.getArguments().isEmpty()) {
			retVal.setData(Joiner.on(",").join(violation.getArguments()));
		}
		return retVal;
	}

}
