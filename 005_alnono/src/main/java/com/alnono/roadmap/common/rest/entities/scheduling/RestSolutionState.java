/*
 * Serializes a calculation's state, solution version, optional error text and optional wrapped
 * exception as a JAXB "state" element. With access type NONE only the four annotated fields are
 * written, so a new field stays out of the output unless it is annotated too.
 */
package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.exceptions.ExceptionWrapper;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.CalculationState;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the "state" of a solution as returned by the service. This possibly wraps an exception as well.
 *
 */
@XmlRootElement(name = "state")
@XmlAccessorType(XmlAccessType.NONE)
public class RestSolutionState {
	@XmlElement
	private CalculationState state;
	@XmlElement
	private String error;
    @XmlElement
    private Long version;
	@XmlElement
	private ExceptionWrapper exception;

	@Deprecated
	private RestSolutionState() {
		/*
		 * hidden constructor for jaxb marshalling only.
		 */
	}

	public RestSolutionState(Optional<ServerInfoProvider> serverInfoProvider, Long version, CalculationState state, String error, Exception exception) {
        this.version = version;
		this.state = state;
		this.error = error;
		// A null exception leaves the exception element unset; otherwise it is wrapped together
		// with the optional server info provider.
		if (exception != null) {
			this.exception = ExceptionWrapper.from(exception, serverInfoProvider);
		}
	}

	/**
	 * Leaves error and exception null, so only state and version appear.
	 */
	public RestSolutionState(Long version, CalculationState state) {
        this.version = version;
		this.state = state;
	}

	public CalculationState getState() {
		return state;
	}

    public Long getSolutionVersion() {
        return version;
    }
}
