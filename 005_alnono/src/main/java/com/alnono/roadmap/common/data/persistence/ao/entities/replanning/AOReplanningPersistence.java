/*
 * A Spring component registered as IReplanningPersistence that supports selecting a plan's
 * replannings and resolving their foreign keys. transform throws, so this class cannot copy a
 * domain object onto an entity. selectAllForPlan links each replanning to a plan through the work
 * item it references. getForeignKeyResolver gives getTargetId a resolver that picks the target
 * entity class from a type string.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.replanning;

import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IReplanningPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOReplanningPersistence extends AOEntityPersistence<AOReplanning, AOReplanning> implements
		IReplanningPersistence {


	@Autowired
	public AOReplanningPersistence(ActiveObjectsUtilities utils) {
		super(utils, AOReplanning.class, AOReplanning.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IReplanningPersistence.class;
	}

	@Override
	protected void transform(AOReplanning source, AOReplanning target) throws Exception {
		throw new RuntimeException("Not available on this persistence.");
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		// The WHERE on h1.aoplan drops replannings whose work item has no match, because h1.aoplan
		// is null for them. In effect the left join acts as an inner join.
		generator.withTable(AOReplanning.class, "t").withTable(AOWorkItem.class, "h1").select().raw("t.*").from("t")
				.leftJoin().table("h1").on().col("t", "workitem").eq().colId("h1").where().col("h1", "aoplan").eq()
				.numeric(planId);
		// Without inOrder the rows come back in database order; with it they are sorted by
		// replanning id.
		if (inOrder) {
			generator.orderBy().colId("t");
		}
	}

	@Override
	public IKeyResolver getForeignKeyResolver(String method) {
		// Only getTargetId needs the custom resolver; every other method name is handled by the
		// base class.
		if ("getTargetId".equals(method)) {
			return new ReplanningForeignKeyResolver();
		}
		return super.getForeignKeyResolver(method);
	}

	/**
	 * Maps the replanning target type (team, release or stream) to the entity class its target id refers to.
	 */
	private class ReplanningForeignKeyResolver implements IKeyResolver {

		@Override
		public Class<?> resolve(String dependency) {
			// The target type decides which table the target id points into: "team" maps to
			// AOTeam, "release" to AORelease and "stream" to AOStream.
			if ("team".equals(dependency)) {
				return AOTeam.class;
			} else if ("release".equals(dependency)) {
				return AORelease.class;
			} else if ("stream".equals(dependency)) {
				return AOStream.class;
			}
			// Any other type string, including null, throws instead of returning a class.
			throw new RuntimeException("Cannot create foreign key resolver for replanning target type '" + dependency
					+ "'.");
		}

		@Override
		public String getPrefix(String dependency) {
			return null;
		}
	}
}
