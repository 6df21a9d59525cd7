/*
 * Fetches, for a set of work item ids, the extension links attached directly to each work item
 * within one plan, filtered by a prefix of the extension key. The query is built through the
 * generator inside an IQuery callback and run by the inherited sql method. The same callback then
 * turns the result rows into a map keyed by work item id.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

public class WorkItemExtensionLinkSQL extends BaseAOPersistenceSQL {

    public WorkItemExtensionLinkSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns a map from work item id to its set of link values; an id with no matching row gets
     * no key at all rather than an empty set.
     */
    public Map<String, Set<String>> getDirectExtensionLinksForWorkitems(String planId, final String keyLike, final Set<String> originalIds) throws SQLException {
        // Both callbacks capture this copy, so the query's IN list and the row filter in
        // handleResult use one and the same set.
        final Set<String> ids = Sets.newHashSet(originalIds);

        return sql(new IQuery<Map<String, Set<String>>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Links are matched on a polymorphic owner column: the owner id must be in the id
                // set, the owner type must be the work item class name, and the joined work item
                // must belong to the given plan.
                generator.withTable(AOExtensionLink.class, "l")
                        .withTable(AOWorkItem.class, "w")
                        .select()
                            .col("l", "aoExtendable")
                            .col("l", "extensionLink")
                        .from("l")
                        .leftJoin().table("w").on().colId("w").eq().col("l", "aoExtendable")
                        .where().inNumeric(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator generator) {
                                generator.col("l", "aoExtendable");
                            }
                        }, ids)
                        .and().colPolyType("l", "aoExtendable").eq().str(AOWorkItem.class.getName())
                        .and().col("l", "extensionKey").startsWith(keyLike)
                        .and().col("w", "aoPlan")
                        .eq().numeric(planId);
            }

            @Override
            public Map<String, Set<String>> handleResult(ResultSet result) throws Exception {
                Map<String, Set<String>> retVal = Maps.newHashMap();

                while (result.next()) {
                    String id = getString(result, 1);
                    String link = getString(result, 2);

                    // A row is kept only if its owner id is in the set; for example rows (5,a),
                    // (5,b), (7,c) give {5=[a,b], 7=[c]}, and a repeated link for one id collapses
                    // into a single entry.
                    if (ids.contains(id)) {
                        if (!retVal.containsKey(id)) {
                            retVal.put(id, Sets.<String>newHashSet());
                        }

                        retVal.get(id).add(link);
                    }
                }

                return retVal;
            }
        });
    }

}
