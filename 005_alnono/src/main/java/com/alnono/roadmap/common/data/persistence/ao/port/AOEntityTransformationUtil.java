/*
 * Maps Active Objects entity interfaces to the XML tag names used for plan export and import, and
 * builds per-column settings for each entity. Reflection picks the getters that count as columns,
 * and the entity manager's field name converter supplies their database column names. Annotations
 * on each getter decide its key relation, its dependency and its anonymisation. The static helpers
 * work on classes alone, while the instance methods need ActiveObjectsUtilities to reach the
 * converter; getTagNameToXmlConfiguration re-keys the result of getColumnNameToXmlConfiguration.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.lang.reflect.Method;
import java.util.Map;

import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.Ignore;

class AOEntityTransformationUtil {

	private final ActiveObjectsUtilities activeObjectsUtilities;

	public AOEntityTransformationUtil(ActiveObjectsUtilities activeObjectsUtilities) {
		this.activeObjectsUtilities = activeObjectsUtilities;
	}

	public static String getXmlNameForTable(Class<?> aoClazz) {
		return getXmlNameForRow(aoClazz) + "Collection";
	}

	public static Class<?> getTableForXmlName(String tagName) {
		// A linear scan over the registered entity types where the first match wins; a null result
		// means the tag names no known table, and callers must check for it.
		for (Class<?> clazz : AOEntities.getEntityTypes()) {
			String xmlName = getXmlNameForTable(clazz);
			if (xmlName.equals(tagName)) {
				return clazz;
			}
		}
		return null;
	}

	public static String getXmlNameForRow(Class<?> aoClazz) {
		// An @XmlName value on the class takes precedence over the simple class name.
		if (aoClazz.isAnnotationPresent(XmlName.class)) {
			return aoClazz.getAnnotation(XmlName.class).value();
		} else {
			return aoClazz.getSimpleName();
		}
	}

	private static IKeyResolver getForeignKeyResolver(IEntityPersistence<?> persistence, Method method) {
		// The checks run in a fixed order: a non-empty dependsOn defers to the persistence's own
		// resolver for this getter, then an explicit value class is used, and otherwise the
		// getter's return type is used.
		if (method.isAnnotationPresent(XmlForeignKeyRelation.class)) {
			final XmlForeignKeyRelation relation = method.getAnnotation(XmlForeignKeyRelation.class);
			if (!"".equals(relation.dependsOn())) {
				return persistence.getForeignKeyResolver(method.getName());
			} else if (relation.value() == void.class) {
				return new DefaultKeyResolver(method.getReturnType(), relation.prefix());
			} else {
				return new DefaultKeyResolver(relation.value(), relation.prefix());
			}
		} else if (method.isAnnotationPresent(XmlPrimaryKeyRelation.class)) {
			// A primary key resolves against the entity's own interface class, with no prefix.
			return new DefaultKeyResolver(persistence.getDbInterfaceClass(), "");
		}
		return null;
	}

	public static Map<String, Method> getColumnRelevantMethods(Class<?> aoClazz) {
		final Map<String, Method> retVal = Maps.newLinkedHashMap();
		// getMethods also returns inherited public methods. The LinkedHashMap keeps them in
		// reflection order, and a later method with the same key replaces an earlier one.
		for (Method method : aoClazz.getMethods()) {
			String methodName;
			// With @XmlName, any method qualifies and the key is used as given, without
			// lowercasing.
			if (method.isAnnotationPresent(XmlName.class)) {
				methodName = method.getAnnotation(XmlName.class).value();
			} else {
				methodName = method.getName();
				// Without @XmlName, the prefix is stripped and the rest is lowercased, so getTitle
				// becomes "title" and isDone becomes "done". Any other method is skipped.
				if (methodName.startsWith("get")) {
					methodName = methodName.substring("get".length()).toLowerCase();
				} else if (methodName.startsWith("is")) {
					methodName = methodName.substring("is".length()).toLowerCase();
				} else {
					continue;
				}
			}
			// Relations and ignored methods are not columns of this table, so they are dropped
			// here.
			if (!method.isAnnotationPresent(Ignore.class) && !method.isAnnotationPresent(OneToMany.class) && !method.isAnnotationPresent(OneToOne.class)) {
				retVal.put(methodName, method);
			}
		}
		return retVal;
	}

	public Map<String, MethodXmlConfiguration> getTagNameToXmlConfiguration(Class<?> aoClazz, PersistenceIndex index) throws TranslationException {
		for (IEntityPersistence<?> p : index.getPersistenceBeans()) {
			// The persistence is matched by class identity; an AO class without a persistence in
			// the index is reported by the exception below.
			if (p.getDbInterfaceClass() == aoClazz) {
				final Map<String, MethodXmlConfiguration> methodNameKeyMap = getColumnNameToXmlConfiguration(p);
				final Map<String, MethodXmlConfiguration> retVal = Maps.newHashMap();
				for (MethodXmlConfiguration config : methodNameKeyMap.values()) {
					// Each column yields two configurations, one for the value and one for its
					// poly type. Both are re-keyed by name, so the result holds both.
					retVal.put(config.getName(), config);
				}
				return retVal;
			}
		}
		throw new TranslationException("Unknown AO class '" + aoClazz.getName() + "'.");
	}

	public Map<String, MethodXmlConfiguration> getColumnNameToXmlConfiguration(IEntityPersistence<?> persistence) throws TranslationException {
		final FieldNameConverter converter = getFieldNameConverter();

		final Map<String, MethodXmlConfiguration> retVal = Maps.newHashMap();
		for (Map.Entry<String, Method> entry : getColumnRelevantMethods(persistence.getDbInterfaceClass()).entrySet()) {
			final String methodName = entry.getKey();
			// For example, "owner" gets the companion name "ownertype".
			final String polyTypeMethodName = methodName+"type";

			final Method method = entry.getValue();

			final String dbMethodName = converter.getName(method);
			final String dbPolyTypeName = converter.getPolyTypeName(method);

			final IKeyResolver resolver = getForeignKeyResolver(persistence, method);
			String dependsOn = null;
			if (method.isAnnotationPresent(XmlForeignKeyRelation.class)) {
				XmlForeignKeyRelation relation = method.getAnnotation(XmlForeignKeyRelation.class);
				if (!"".equals(relation.dependsOn())) {
					// The value is lowercased to match the lowercase keys that the importer looks
					// up in a parsed row.
					dependsOn = relation.dependsOn().toLowerCase();
				}
			}

			IAnonymisationProvider anonymisationProvider = null;
			if (method.isAnnotationPresent(XmlAnonymise.class)) {
				final XmlAnonymise anonymise = method.getAnnotation(XmlAnonymise.class);
				final Class<?> anonymisationProviderType = anonymise.value();
				// The provider is created through its no-arg constructor, and one instance is
				// shared by both entries of this column.
				try {
					anonymisationProvider = (IAnonymisationProvider) anonymisationProviderType.newInstance();
				} catch (InstantiationException e) {
					throw new TranslationException("Failed to instantiate anonymisation provider '" + anonymisationProviderType.getName() + "'. Probably misconfigured");
				} catch (IllegalAccessException e) {
					throw new TranslationException("Failed to instantiate anonymisation provider '" + anonymisationProviderType.getName() + "'. Probably misconfigured");
				}
			}
			// The poly-type entry is stored first, so if both lowercased database names are equal,
			// the column entry written next replaces it.
			retVal.put(dbPolyTypeName.toLowerCase(), new MethodXmlConfiguration(polyTypeMethodName, dbPolyTypeName.toLowerCase(), entry.getValue().getName(), null, null, false, false, true, String.class, anonymisationProvider));
			retVal.put(dbMethodName.toLowerCase(), new MethodXmlConfiguration(methodName, dbMethodName.toLowerCase(), entry.getValue().getName(), resolver, dependsOn, method.isAnnotationPresent(XmlPrimaryKeyRelation.class), method.isAnnotationPresent(XmlForeignKeyRelation.class), false, method.getReturnType(), anonymisationProvider));
		}

		return retVal;
	}

	private FieldNameConverter getFieldNameConverter() {
		// The converter is fetched again from the entity manager on each call rather than cached.
		return activeObjectsUtilities.getAccessor().getEntityManager().getFieldNameConverter();
	}
}
