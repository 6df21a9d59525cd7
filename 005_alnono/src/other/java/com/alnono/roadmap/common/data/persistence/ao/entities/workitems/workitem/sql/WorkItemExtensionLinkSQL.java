/*
 * Collects extension link values for the requested work items, including links held by their
 * children and grandchildren, keyed by the requested id. The id "-1" in the input stands for every
 * parentless epic on the given plan, whose links are gathered under the key "-1". The SQL joins
 * three work item levels and the link table, and the result handler regroups the rows into one set
 * per key.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkItemExtensionLinkSQL extends BaseAOPersistenceSQL
{

	public static Map<String, Set<String>> getExtensionLinksForWorkitemsWithChildren(final String planId,
			final String keyLike, final Set<String> originalIds) throws SQLException
	{
		// Works on a copy, so removing the "-1" marker leaves the caller's set unchanged.
		final Set<String> ids = Sets.newHashSet(originalIds);
		boolean includeNoInititiave = false;
		if (ids.contains("-1"))
		{
			ids.remove("-1");
			includeNoInititiave = true;
		}
		// This final copy lets the anonymous query read the flag.
		final boolean noInitiative = includeNoInititiave;
		// With nothing to look up, returns an empty map without running any query.
		if (ids.isEmpty() && !noInitiative)
		{
			return Maps.<String, Set<String>> newHashMap();
		}
		return sql(new IQuery<Map<String, Set<String>>>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception
			{
				final List<String> hierarchies = Lists.newArrayList();
				for (int i = 0; i < 3; i++)
				{
					hierarchies.add("w" + i);
					generator.withTable(AOWorkItem.class, hierarchies.get(i));
				}
				generator.withTable(AOExtensionLink.class, "l");

				generator.select().colId(hierarchies.get(0)).col(hierarchies.get(0), "type")
						.col(hierarchies.get(0), "aoParent").col("l", "extensionLink").from(hierarchies.get(0));
				for (int i = 1; i < hierarchies.size(); i++)
				{
					// Each level's aoParent points at the previous level's id, so w1 holds
					// children and w2 grandchildren of w0. Left joins keep w0 rows that have fewer
					// levels below them.
					generator.leftJoin().table(hierarchies.get(i)).on().colId(hierarchies.get(i - 1)).eq()
							.col(hierarchies.get(i), "aoParent");
				}
				// A link matches when it is attached to any of the three levels, so the links of
				// descendants are reported on the w0 row.
				generator.leftJoin().table("l").on().raw("(");
				for (int i = 0; i < hierarchies.size(); i++)
				{
					if (i > 0)
					{
						generator.or();
					}
					generator.col("l", "aoExtendable").eq().colId(hierarchies.get(i));
				}
				generator.raw(")").where().raw("(");
				// The IN list is emitted only when real ids remain. For example, the input {"-1"}
				// yields only the epic condition.
				if (ids.size() > 0)
				{
					generator.inNumeric(new AOQueryGenerator.InOperandCallback() {
						@Override
						public void generateOperand(AOQueryGenerator generator)
						{
							generator.colId(hierarchies.get(0));
						}
					}, ids);
				}
				if (noInitiative)
				{
					if (ids.size() > 0)
					{
						generator.or();
					}
					generator.raw("(").col(hierarchies.get(0), "aoPlan").eq().numeric(planId).and()
							.col(hierarchies.get(0), "type").eq().numeric(WorkItems.Types.EPIC).and()
							.col(hierarchies.get(0), "aoParent").isNull().raw(")");
				}
				generator.raw(")").and().colPolyType("l", "aoExtendable").eq().str(AOWorkItem.class.getName()).and()
						.col("l", "extensionKey").startsWith(keyLike);
			}

			@Override
			public Map<String, Set<String>> handleResult(ResultSet result) throws Exception
			{
				// Example: for the input {"5","-1"}, a row for item 5 with link a and a row for
				// parentless epic 9 with link b give {5=[a], -1=[b]}.
				Map<String, Set<String>> retVal = Maps.newHashMap();
				while (result.next())
				{
					String id = getString(result, 1);
					Integer type = getInteger(result, 2);
					String parentId = getString(result, 3);
					String link = getString(result, 4);
					if (ids.contains(id))
					{
						if (!retVal.containsKey(id))
						{
							retVal.put(id, Sets.<String> newHashSet());
						}
						retVal.get(id).add(link);
					}
					// Repeats the type and parent checks in Java, without the plan condition, to
					// pick out rows of the epic branch. A single row can add its link under both
					// its own id and "-1".
					if (noInitiative && WorkItems.Types.EPIC.equals(type) && parentId == null)
					{
						if (!retVal.containsKey("-1"))
						{
							retVal.put("-1", Sets.<String> newHashSet());
						}
						retVal.get("-1").add(link);
					}
				}
				return retVal;
			}
		});
	}
}
