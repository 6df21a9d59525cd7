package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * Replaces the value by an empty text.
 */
public class EmptyAnonymisationProvider implements IAnonymisationProvider {

	@Override
	public String anonymise(String value) {
		return "";
	}
}
