package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql.StageSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStageEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

public class AOStagePersistence extends AOSortableEntityPersistence<IStage, AOStage> implements
		IStageEntityPersistence {

	public AOStagePersistence(AOPersistenceUtils utils) {
		super(utils, IStage.class, AOStage.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IStageEntityPersistence.class;
	}

	/**
	 * Estimates and abilities that reference the stage are cleared first, in that order. If either
	 * step fails, the stage is not deleted.
	 */
	@Override
	public boolean delete(String id, boolean inCascade) throws PersistenceException {
		try {
			Context.getPersistenceLayer().estimates().clearEstimatesForTarget("stage", id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to clear estimates for stage " + id + " on deletion.", ex);
		}
		try {
			Context.getPersistenceLayer().stages().deleteAllStageAbilities(id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to clear abilities for stage " + id + " on deletion.", ex);
		}
		return super.delete(id, inCascade);
	}

	@Override
	protected void transform(IStage source, AOStage target) throws Exception {
		TransformerUtils.transformDescribable(source, target);
		TransformerUtils.transformSortable(source, target);
		target.setColor(source.getColor());
		target.setPercentage(source.getPercentage());
		// A null plan leaves the target's current plan as it is rather than clearing it.
		if (source.getPlan() != null) {
			target.setPlan(data().plans().get(source.getPlan().getId()));
		}
	}

	@Override
	public List<IStage> listCustom(String planId) throws PersistenceException, SQLException {
		return StageSQL.getStages(planId);
	}

	@Override
	public void deleteAllStageAbilities(String stageId) throws SQLException {
		StageSQL.deleteAllStageAbilities(stageId);
	}

	@Override
	public PlanInfo getPlanInfoInternal(String stageId) throws SQLException {
		return StageSQL.getPlanInfo(stageId);
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		// Stages hold the plan column directly, so no join is needed to filter by plan.
		generator.withTable(AOStage.class, "t").select().raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
		if (inOrder) {
			// Orders by sortOrder only when requested. The skill ordering relies on the same
			// column through its subquery.
			generator.orderBy().col("t", "sortOrder");
		}
	};

}
