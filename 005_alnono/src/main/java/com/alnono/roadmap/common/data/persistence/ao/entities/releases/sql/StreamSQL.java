/*
 * Reads a plan's streams through generated SQL. Each query is an IQuery passed to the inherited
 * sql helper: its sql(generator) method builds the statement, and its handleResult method turns
 * the ResultSet into RestStream objects. addStreamSelect and parseStream share one fixed column
 * layout, so stream columns 1 to 7 must be selected first and in that order. The release query
 * appends release columns after those seven and hands them to ReleaseSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.sql.ExtensionLinkSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;
import com.alnono.roadmap.common.rest.entities.releases.links.RestReleaseExtensionLinkResponse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class StreamSQL extends BaseAOPersistenceSQL {

    /**
     * Used only by listCustomWithReleases, to load every release link of a plan before the stream
     * query runs.
     */
    private final ExtensionLinkSQL extensionLinkSQL;

    public StreamSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.extensionLinkSQL = new ExtensionLinkSQL(activeObjectsUtilities);
    }


	/**
	 * Returns the plan's streams, each with its releases and their stored links, ordered by stream
	 * sortOrder and then release sortOrder.
	 */
	public List<RestStream> listCustomWithReleases(final String planId) throws SQLException {
		// The links of all the plan's releases, read in one query; releases reach the plan through their stream.
		final Map<String, List<RestExtensionLink>> links = extensionLinkSQL.getExtensionLinksForPlan(planId, AORelease.class, AOStream.class, "aoStream");
		return sql(new IQuery<List<RestStream>>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOStream.class, "s").withTable(AORelease.class, "r").select();
				addStreamSelect(generator, "s");
				ReleaseSQL.addReleaseSelect(generator, "r");
				// The left join keeps streams that have no releases; their row carries null
				// release columns. The ORDER BY sets the stream order that the LinkedHashMap keeps
				// and the release order within each stream.
				generator.from("s").leftJoin().table("r").on().col("r", "aoStream").eq().colId("s").where().col("s", "aoPlan").eq().numeric(planId).orderBy().col("s", "sortOrder").col("r", "sortOrder");
			}

			@Override
			public List<RestStream> handleResult(ResultSet result) throws Exception {
				// A stream repeats on one row per release, so rows are merged by stream id; the
				// LinkedHashMap keeps streams in the order they first appear in the sorted result.
				Map<String, RestStream> retVal = Maps.newLinkedHashMap();
				while (result.next()) {
					// Column 1 is the stream id written by colId in addStreamSelect.
					String streamId = getString(result, 1);
					if (!retVal.containsKey(streamId)) {
						RestStream stream = parseStream(result);
						stream.setReleases(Lists.<IRelease> newArrayList());
						retVal.put(streamId, stream);
					}

					// The offset 7 is the number of stream columns before the release columns.
					RestRelease release = ReleaseSQL.parseRelease(result, 7);
					// A null release id means the left join matched no release. The stream is
					// still returned, with an empty release list.
					if (release.getId() == null) {
						continue;
					}
					// The links map is keyed by release id; a release with no entry gets no links.
					if (links.containsKey(release.getId())) {
						for (RestExtensionLink link : links.get(release.getId())) {
							release.addExtensionLink(new RestReleaseExtensionLinkResponse(link.getExtensionKey(), link.getExtensionLink()));
						}
					}
					// getIsLaterRelease may be null. Null and false both put the release in the
					// normal list and store it as false, while true stores it as the stream's
					// later release instead.
					if (release.getIsLaterRelease() != null && release.getIsLaterRelease()) {
						retVal.get(streamId).setLaterRelease(release);
					} else {
						release.setIsLaterRelease(false);
						retVal.get(streamId).addRelease(release);
					}
				}

				// The streams are copied into a list in map order, which is the query order.
				return Lists.newArrayList(retVal.values());
			}
		});
	}

	/**
	 * Returns streams only, without releases or links. No ORDER BY is added, so the row order is
	 * whatever the database returns.
	 */
	public List<RestStream> listCustom(final String planId) throws SQLException {
		return sql(new IQuery<List<RestStream>>() {
			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				generator.withTable(AOStream.class, "s").select();
				addStreamSelect(generator, "s");
				generator.from("s").where().col("s", "aoPlan").eq().numeric(planId);
			}

			@Override
			public List<RestStream> handleResult(ResultSet result) throws Exception {
				List<RestStream> retVal = Lists.newArrayList();
				while (result.next()) {
					retVal.add(parseStream(result));
				}
				return retVal;
			}
		});
	}

	/**
	 * Returns the stream's plan id and that plan's planversion, or null when no stream has this
	 * id.
	 */
	public PlanInfo getPlanInfo(final String streamId) throws SQLException {
		return sql(new IQuery<PlanInfo>() {

			@Override
			public void sql(AOQueryGenerator generator) throws Exception {
				// Here the alias "r" names the stream table. The left join still returns the
				// stream row when its plan row is missing.
				generator.withTable(AOStream.class, "r").withTable(AOPlan.class, "p").select().col("r", "aoplan").col("p", "planversion").from("r").leftJoin().table("p").on().colId("p").eq()
						.col("r", "aoplan").where().colId("r").eq().numeric(streamId);
			}

			@Override
			public PlanInfo handleResult(ResultSet result) throws Exception {
				if (result.next()) {
					return new PlanInfo(getString(result, 1), getLong(result, 2));
				}
				return null;
			}
		});
	}

	/**
	 * The order of these columns must match the positions read in parseStream and the offset 7
	 * used for releases.
	 */
	private void addStreamSelect(AOQueryGenerator generator, String tableKey) {
		generator.colId(tableKey).col(tableKey, "version").col(tableKey, "title").col(tableKey, "shortName").col(tableKey, "details").col(tableKey, "color").col(tableKey, "sortOrder");
	}

	/**
	 * Reads by position, so the seven stream columns must come first in any query that calls it.
	 */
	private RestStream parseStream(ResultSet result) throws SQLException {
		String id = getString(result, 1);
		Long version = getLong(result, 2);
		String title = getString(result, 3);
		String shortName = getString(result, 4);
		String description = getString(result, 5);
		String color = getString(result, 6);
		Long sortOrder = getLong(result, 7);
		RestStream retVal = new RestStream(id, title, description);
		retVal.setVersion(version);
		retVal.setShortName(shortName);
		retVal.setColor(color);
		retVal.setSortOrder(sortOrder);
		return retVal;
	}

}
