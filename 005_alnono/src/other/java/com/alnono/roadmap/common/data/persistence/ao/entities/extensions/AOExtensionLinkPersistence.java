/*
 * Maps extension links between domain objects and database entities and answers link queries for
 * extendable owners. Most operations pass the owner class, id, key and link unchanged to static
 * methods of ExtensionLinkSQL. transform copies version data, key, link and owner onto the entity.
 * selectAllForPlan builds the query for the links of one plan's work items. getForeignKeyResolver
 * supplies resolvers that turn owner type names and stage-prefixed keys into entity classes.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql.ExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IExtensionLinkEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class AOExtensionLinkPersistence extends AOEntityPersistence<IExtensionLink, AOExtensionLink>
		implements IExtensionLinkEntityPersistence {

	public AOExtensionLinkPersistence(AOPersistenceUtils utils) {
		super(utils, IExtensionLink.class, AOExtensionLink.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IExtensionLinkEntityPersistence.class;
	}

	@Override
	protected void transform(IExtensionLink source, AOExtensionLink target) throws Exception {
		// Copies version fields first, then key, link and owner. The owner setter on the entity
		// throws unless the owner is null or an AOExtendable, as AOExtensionLinkImpl shows.
		TransformerUtils.transformVersionable(source, target);
		target.setExtensionKey(source.getExtensionKey());
		target.setExtensionLink(source.getExtensionLink());
		target.setExtendable(source.getExtendable());
	}

	@Override
	public PlanInfo getPlanInfoInternal(String id) throws SQLException {
		return ExtensionLinkSQL.getPlanInfo(id);
	}

	@Override
	public void addExtensionLink(Class<?> extendableClazz, String extendableId, String key, String link)
			throws SQLException {
		ExtensionLinkSQL.add(extendableClazz, extendableId, key, link);
	}

	@Override
	public void removeExtensionLink(Class<?> extendableClazz, String extendableId, String key, String link)
			throws SQLException {
		ExtensionLinkSQL.delete(extendableClazz, extendableId, key, link);
	}

	@Override
	public List<String> getTargetIdsForLink(Class<?> extendableClazz, String key, String link) throws SQLException {
		return ExtensionLinkSQL.getTargetIdsForLink(extendableClazz, key, link);
	}

	@Override
	public List<RestExtensionLink> getLinksForTarget(Class<?> extendableClazz, String extendableId) throws SQLException {
		return ExtensionLinkSQL.getLinksForTarget(extendableClazz, extendableId);
	}

	@Override
	public void removeAllExtensionLinks(String key, String link) throws SQLException {
		ExtensionLinkSQL.removeAllExtensionLinks(key, link);
	}

	@Override
	public void removeAllExtensionLinksWithKey(Class<?> extendableClazz, String key) throws SQLException {
		ExtensionLinkSQL.removeAllExtensionLinksWithKey(extendableClazz, key);
	}

	@Override
	public void removeAllExtensionLinksWhereKeyLike(Class<?> extendableClazz, String extendableId, String keyLike,
			String... unlessKeyLike) throws SQLException {
		// unlessKeyLike may be empty. The array is passed on unchanged.
		ExtensionLinkSQL.removeAllExtensionLinksWhereKeyLike(extendableClazz, extendableId, keyLike, unlessKeyLike);
	}

	@Override
	public void removeAllExtensionLinksWhereValueStartsWith(Class<?> extendableClazz, String extendableId, String key,
			String projectPrefix) throws SQLException {
		ExtensionLinkSQL.removeAllExtensionLinksWhereValueStartsWith(extendableClazz, extendableId, key, projectPrefix);
	}

	@Override
	public Set<String> getLinksForPlan(String planId) throws SQLException {
		return ExtensionLinkSQL.getExtensionLinksForPlan(planId);
	}

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {

		// Selects e.* from extension links left-joined to work items. The join matches where the
		// link's polymorphic type column equals AOWorkItem's class name and its aoExtendable id
		// equals the work item id. The WHERE on w.aoplan then keeps only rows whose work item is
		// in planId, with planId written as a number. Links with other owner types have a null
		// w.aoplan and drop out despite the left join.
		generator.withTable(AOExtensionLink.class, "e").withTable(AOWorkItem.class, "w").select().raw("e.*")
				.from("e").leftJoin().table("w").on().colPolyType("e", "aoExtendable").eq()
				.str(AOWorkItem.class.getName()).and().col("e", "aoExtendable").eq().colId("w").where()
				.col("w", "aoplan").eq().numeric(planId);

		// When inOrder is false the row order is left to the database. When it is true, rows are
		// ordered by link id.
		if (inOrder) {
			generator.orderBy().colId("e");
		}
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String method) {

        // The resolver is chosen by getter name. The owner reference and the extension key each
        // get their own resolver, and any other method falls back to the base class.
        if ("getAOExtendable".equals(method)) {

            return new ExtensionLinkForeignKeyResolver();
        } else if ("getExtensionKey".equals(method)) {

            return new ExtensionLinkKeyForeignKeyResolver();
        }

        return super.getForeignKeyResolver(method);
	}


    /**
     * Treats keys that start with the stage prefix as references to AOStage. For example, for the
     * key jira-issue-stage-42, resolve gives AOStage and getPrefix gives jira-issue-stage-. Any
     * other key resolves to null and has an empty prefix.
     */
    private class ExtensionLinkKeyForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String dependency) {

        	// Unlike getPrefix, this has no null check, so a null dependency throws
        	// NullPointerException here.
        	if (dependency.startsWith("jira-issue-stage-")) {

            	return AOStage.class;
            }
            return null;
        }

        @Override
        public String getPrefix(String dependency) {

        	if (dependency != null && dependency.startsWith("jira-issue-stage-")) {

            	return "jira-issue-stage-";
            }
            return "";
        }
    }

    /**
     * Owner type names resolve only when they equal AOWorkItem's class name. Any other name,
     * including null, throws. getPrefix always returns null.
     */
    private class ExtensionLinkForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String dependency) {

        	if (AOWorkItem.class.getName().equals(dependency)) {

            	return AOWorkItem.class;
            }
            throw new RuntimeException("Cannot create foreign key resolver for extension link type '" + dependency + "'.");
        }

        @Override
        public String getPrefix(String dependency) {

            return null;
        }
    }

}
