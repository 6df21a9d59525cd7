package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * How one column of a table is written to and read from XML: its XML name, its database name, the getter of
 * the entity, and whether it is the key, a foreign key (with resolver and the column it depends on) or the
 * type column of a polymorphic relation.
 */
public class MethodXmlConfiguration {

	private final String name;
	private final String dbName;
	private final String methodName;
	private final IKeyResolver resolver;
	private final String dependsOn;
	private final boolean primaryKey;
	private final boolean foreignKey;
	private final boolean polyType;
	private final Class<?> returnType;
	private final IAnonymisationProvider anonymisationProvider;

	public MethodXmlConfiguration(String name, String dbName, String methodName, IKeyResolver resolver, String dependsOn,
			boolean primaryKey, boolean foreignKey, boolean polyType, Class<?> returnType,
			IAnonymisationProvider anonymisationProvider) {
		this.name = name;
		this.dbName = dbName;
		this.methodName = methodName;
		this.resolver = resolver;
		this.dependsOn = dependsOn;
		this.primaryKey = primaryKey;
		this.foreignKey = foreignKey;
		this.polyType = polyType;
		this.returnType = returnType;
		this.anonymisationProvider = anonymisationProvider;
	}

	public String getName() {
		return name;
	}

	public String getDbName() {
		return dbName;
	}

	public String getMethodName() {
		return methodName;
	}

	public IKeyResolver getResolver() {
		return resolver;
	}

	public String getDependsOn() {
		return dependsOn;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public boolean isPolyType() {
		return polyType;
	}

	public Class<?> getReturnType() {
		return returnType;
	}

	public IAnonymisationProvider getAnonymisationProvider() {
		return anonymisationProvider;
	}
}
