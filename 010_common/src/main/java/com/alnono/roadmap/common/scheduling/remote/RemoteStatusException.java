/*
 * Checked exception carrying the RestSolutionState of a failed remote calculation; it sets no
 * message or cause, so getSolutionState holds all the detail.
 */
package com.alnono.roadmap.common.scheduling.remote;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;

public class RemoteStatusException extends Exception
{
	private final RestSolutionState solutionState;

	public RemoteStatusException(RestSolutionState solutionState)
	{
		this.solutionState = solutionState;
	}

	public RestSolutionState getSolutionState()
	{
		return solutionState;
	}
}
