package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * A key that always points at one table and has a fixed prefix.
 */
public class DefaultKeyResolver implements IKeyResolver {

	private final Class<?> table;
	private final String prefix;

	public DefaultKeyResolver(Class<?> table, String prefix) {
		this.table = table;
		this.prefix = prefix;
	}

	@Override
	public Class<?> resolve(String value) {
		return table;
	}

	@Override
	public String getPrefix(String value) {
		return prefix;
	}
}
