/*
 * Reads and writes extension links, which are AOExtensionLink rows that attach a key and a link
 * string to an entity. The entity is held as a polymorphic reference: aoExtendable stores its id
 * and the matching type column stores its class name. Each method builds one statement with
 * AOQueryGenerator inside the base class's sql helper. Several readers share
 * buildExtensionLinkObjects to group the resulting rows by entity id. Most filters match the
 * stored class name together with the id, because an id alone does not say which table it belongs
 * to. getEntityInfo also resolves the owning entity through EntityInfoSQL to report its plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExtensionLinkSQL extends BaseAOPersistenceSQL {

    /**
     * Used only by getEntityInfo to look up the plan id and plan version of a link's owner.
     */
    private final EntityInfoSQL entityInfoSQL;

    public ExtensionLinkSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.entityInfoSQL = new EntityInfoSQL(activeObjectsUtilities);
    }


    /**
     * Returns the links of every extendableClazz entity whose own aoplan equals planId, grouped by
     * entity id. It passes the class itself as the parent with a null column, so the subquery
     * reads aoplan straight from the entity table.
     */
    public Map<String, List<RestExtensionLink>> getExtensionLinksForPlan(final String planId, final Class<?> extendableClazz) throws SQLException {
        return getExtensionLinksForPlan(planId, extendableClazz, extendableClazz, null);
    }

    /**
     * As above, for an extendable table without its own aoplan column: its entities are those whose
     * parent row, in parentClazz's table and referred to by parentColumn, has the plan; releases, for
     * example, reach their plan through their stream's aoStream.
     */
    public Map<String, List<RestExtensionLink>> getExtensionLinksForPlan(final String planId, final Class<?> extendableClazz,
            final Class<?> parentClazz, final String parentColumn) throws SQLException {
        return sql(new IQuery<Map<String, List<RestExtensionLink>>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The outer query selects links whose type is extendableClazz and whose id is
                // among the ids the subquery returns. The subquery opens with raw IN ( and is
                // closed after the plan filter below.
                generator.withTable(AOExtensionLink.class, "d")
                    .withTable(extendableClazz, "w")
                    .withTable(parentClazz, "h")
                    .select().col("d", "aoExtendable").col("d", "extensionKey").col("d", "extensionLink").from("d")
                    .where().colPolyType("d", "aoExtendable")
                    .eq().str(extendableClazz.getName())
                    .and().colAsInt("d", "aoExtendable")
                    .raw("IN (")
                    .select().colId("w").from("w");
                // With a parentColumn p, the subquery becomes: select w.id from w left join h on
                // w.p = h.id where h.aoplan = planId. The WHERE on h drops entities that have no
                // parent row, because their h.aoplan is null. With a null column the subquery is:
                // select w.id from w where w.aoplan = planId.
                String planHolder = "w";
                if (parentColumn != null) {
                    generator.leftJoin().table("h").on().col("w", parentColumn).eq().colId("h");
                    planHolder = "h";
                }
                // This closing parenthesis must come after the plan filter, so that the filter
                // sits inside the IN subquery and not in the outer query.
                generator.where().col(planHolder, "aoplan").eq().numeric(planId)
                    .raw(")");
            }

            @Override
            public Map<String, List<RestExtensionLink>> handleResult(ResultSet result) throws Exception {
                return buildExtensionLinkObjects(result);
            }
        });
    }

    /**
     * Deletes every link row that matches the owner type, owner id, key and value all at once.
     * Other links on that owner with the same key but a different value are kept.
     */
    public void delete(final Class<?> extendableClazz, final String extendableId, final String key, final String value) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").deleteFrom()
                    .tableNoAlias("x")
                    .where().colPolyTypeNoAlias("x", "aoExtendable")
                        .eq().str(extendableClazz.getName())
                    .and().colNoAlias("x", "aoExtendable")
                        .eq().numeric(extendableId)
                    .and().colNoAlias("x", "extensionKey")
                        .eq().str(key)
                    .and().colNoAlias("x", "extensionLink")
                        .eq().str(value);
            }
        });
    }

    /**
     * The column list and the value list must stay in the same order: id, type name, key, link,
     * version. Every new link starts at version 1.
     */
    public void add(final Class<?> extendableClazz, final String extendableId, final String key, final String value) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "l").insert()
                    .tableNoAlias("l").raw("(")
                    .colNoAlias("l", "aoExtendable")
                    .colPolyTypeNoAlias("l", "aoExtendable")
                    .colNoAlias("l", "extensionKey")
                    .colNoAlias("l", "extensionLink")
                    .colNoAlias("l", "version")
                    .raw(") VALUES (").numeric(extendableId).raw(",").str(extendableClazz.getName()).raw(",").str(key).raw(",").str(value).raw(",").numeric(Integer.valueOf(1)).raw(")");
            }
        });
    }

    /**
     * The version of the link with the plan of the entity it points at. Only work items and teams are
     * handled. Any other owner type, or an unknown link id, gives null.
     */
    public EntityInfo getEntityInfo(final String linkId) throws SQLException {
        // Reads the version, owner id and owner type name in that order. That order fixes the
        // indexes 0, 1 and 2 used further down.
        final String[] extendable = sql(new IQuery<String[]>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "l").select()
                    .col("l", "version")
                    .col("l", "aoextendable")
                    .colPolyType("l", "aoextendable")
                    .from("l").where()
                    .colId("l").eq().numeric(linkId);
            }

            @Override
            public String[] handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return new String[] { getString(result, 1), getString(result, 2), getString(result, 3) };
                }
                return null;
            }
        });
        if (extendable == null) {
            return null;
        }
        // The stored type is the class name of the extendable, which must be loadable here.
        Class<?> extendableClazz;
        try {
            // A stored name equal to AOWorkItem's class name loads that class and passes the type
            // check below. A name that does not load fails the whole call with a SQLException
            // instead of returning null.
            extendableClazz = Class.forName(extendable[2]);
        } catch (ClassNotFoundException ex) {
            throw new SQLException("Unknown extendable type '" + extendable[2] + "'", ex);
        }
        if (!extendableClazz.equals(AOWorkItem.class) && !extendableClazz.equals(AOTeam.class)) {
            return null;
        }
        // Looks up the owner's plan by its id and class. If EntityInfoSQL returns null, this
        // method returns null as well.
        EntityInfo owner = entityInfoSQL.getEntityInfo(extendable[1], extendableClazz);
        if (owner == null) {
            return null;
        }
        // Combines the link's own id and version with the owner's plan id and plan version. A null
        // version column stays null, so Long.valueOf is never called on it.
        return new EntityInfo.Impl(linkId, extendable[0] == null ? null : Long.valueOf(extendable[0]), owner.getPlanId(),
                owner.getPlanVersion());
    }

    /**
     * Returns the ids of all extendableClazz entities that carry a link with exactly this key and
     * link value. The list is empty when there are none.
     */
    public List<String> getTargetIdsForLink(final Class<?> extendableClazz, final String key, final String link) throws SQLException {
        return sql(new IQuery<List<String>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").select().col("x", "aoextendable")
                    .from("x")
                    .where().colPolyType("x", "aoextendable")
                    .eq().str(extendableClazz.getName()).and()
                    .col("x", "extensionKey")
                    .eq().str(key).and()
                    .col("x", "extensionLink")
                    .eq().str(link);
            }

            @Override
            public List<String> handleResult(ResultSet result) throws Exception {
                List<String> retVal = Lists.newArrayList();
                while (result.next()) {
                    retVal.add(getString(result, 1));
                }
                return retVal;
            }
        });
    }

    /**
     * Applies no owner type or owner id filter, so matching links of every entity type are
     * deleted. The key goes through the generator's like, while the link must match exactly.
     */
    public void removeAllExtensionLinks(final String key, final String link) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").deleteFrom()
                    .tableNoAlias("x")
                    .where()
                    .colNoAlias("x", "extensionKey").like(key)
                    .and()
                    .colNoAlias("x", "extensionLink").eq().str(link);
            }
        });
    }

    /**
     * Deletes links with exactly this key from every entity of targetClazz, whatever their owner
     * id or link value.
     */
    public void removeAllExtensionLinksWithKey(final Class<?> targetClazz, final String key) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").deleteFrom()
                    .tableNoAlias("x")
                    .where()
                    .colPolyTypeNoAlias("x", "aoExtendable").eq().str(targetClazz.getName()).and()
                    .colNoAlias("x", "extensionKey").eq().str(key);
            }
        });
    }

    /**
     * Deletes the links of one entity whose key matches the key pattern, except those whose key
     * also matches one of the unlessKey patterns. With no unlessKey arguments, every link with a
     * matching key is removed.
     */
    public void removeAllExtensionLinksWhereKeyLike(final Class<?> targetClazz, final String targetId, final String key, final String... unlessKey) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").deleteFrom()
                    .tableNoAlias("x")
                    .where()
                    .colPolyTypeNoAlias("x", "aoExtendable").eq().str(targetClazz.getName()).and()
                    .colNoAlias("x", "aoExtendable").eq().numeric(targetId).and()
                    .colNoAlias("x", "extensionKey").like(key);

                // keep links whose key matches any of the excluded patterns
                for (String unless : unlessKey) {
                    // Each pattern adds its own AND NOT LIKE condition, so a key must miss all of
                    // the patterns to be deleted.
                    generator.and().colNoAlias("x", "extensionKey").notLike(unless);
                }
            }
        });
    }

    /**
     * Deletes one entity's links that have exactly this key and a link value beginning with
     * projectPrefix. Its links under the same key with other prefixes are kept.
     */
    public void removeAllExtensionLinksWhereValueStartsWith(final Class<?> targetClazz, final String targetId, final String key, final String projectPrefix) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").deleteFrom()
                    .tableNoAlias("x")
                    .where()
                    .colPolyTypeNoAlias("x", "aoExtendable")
                        .eq().str(targetClazz.getName())
                    .and().colNoAlias("x", "aoExtendable")
                        .eq().numeric(targetId)
                    .and().colNoAlias("x", "extensionKey")
                        .eq().str(key)
                    .and().colNoAlias("x", "extensionLink")
                        .startsWith(projectPrefix);
            }
        });
    }

    /**
     * Reuses the shared grouping. Since every row has the one requested owner, the map has at most
     * one entry. An entity with no links gives null rather than an empty list, and the lookup
     * assumes the id column reads back as the same text as extendableId.
     */
    public List<RestExtensionLink> getLinksForTarget(final Class<?> extendableClazz, final String extendableId) throws SQLException {
        return sql(new IQuery<List<RestExtensionLink>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOExtensionLink.class, "x").select().col("x", "aoExtendable").col("x", "extensionKey").col("x", "extensionLink")
                    .from("x").where().colPolyType("x", "aoExtendable").eq().str(extendableClazz.getName()).and().col("x", "aoExtendable").eq().numeric(extendableId);
            }

            @Override
            public List<RestExtensionLink> handleResult(ResultSet result) throws Exception {
                Map<String, List<RestExtensionLink>> links = buildExtensionLinkObjects(result);
                return links.get(extendableId);
            }
        });
    }

    /**
     * Returns the link values of work items in the plan. A set is used so that the same link on
     * several items appears once, and only the first selected column is read.
     */
    public Set<String> getExtensionLinksForPlan(final String planId) throws SQLException {
        return sql(new IQuery<Set<String>>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Although this is written as a left join, the filter on item.aoplan drops links
                // with no matching work item, because their aoplan would be null.
                generator.withTable(AOExtensionLink.class, "link").withTable(AOWorkItem.class, "item")
                    .select()
                    .col("link", "extensionLink")
                    .col("link", "aoExtendable")
                    .colId("item").col("item", "aoPlan")
                    .from("link")
                    .leftJoin().table("item").on().col("link", "aoExtendable").eq().colId("item")
                    .where().col("item", "aoplan").eq().numeric(planId)
                    .and().colPolyType("link", "aoExtendable").eq().str(AOWorkItem.class.getName());
            }

            @Override
            public Set<String> handleResult(ResultSet result) throws Exception {
                Set<String> retVal = Sets.newHashSet();
                while (result.next()) {
                    String link = getString(result, 1);
                    retVal.add(link);
                }
                return retVal;
            }
        });
    }

    /**
     * Groups rows of owner id, key and link by owner id and keeps row order within each list. Only
     * owners that have rows get an entry, and a ResultSet with no rows gives an empty map.
     */
    private Map<String, List<RestExtensionLink>> buildExtensionLinkObjects(ResultSet result) throws SQLException {
        Map<String, List<RestExtensionLink>> retVal = Maps.newHashMap();
        while (result.next()) {
            String extendable = getString(result, 1);
            String key = getString(result, 2);
            String link = getString(result, 3);
            if (!retVal.containsKey(extendable)) {
                retVal.put(extendable, Lists.<RestExtensionLink>newArrayList());
            }
            retVal.get(extendable).add(new RestExtensionLink(key, link));
        }
        return retVal;
    }
}
