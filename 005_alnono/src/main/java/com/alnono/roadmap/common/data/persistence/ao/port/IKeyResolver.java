package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * Tells which table a foreign key value points at, and which text stands before the key in the value.
 */
public interface IKeyResolver {

	/**
	 * The referenced table for the value of the column the key depends on, or null if the value refers to no
	 * table.
	 */
	Class<?> resolve(String value);

	String getPrefix(String value);
}
