package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * Gives the value that replaces a column value in an anonymised export.
 */
public interface IAnonymisationProvider {

	String anonymise(String value);
}
