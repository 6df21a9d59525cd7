/*
 * A Spring component that persists stages (IStage into AOStage) as sortable entities and serves as
 * PortfolioStagePersistence. transform copies the describable and sortable fields, the color and
 * the percentage, and loads the owning plan through the plan persistence. Deletion clears
 * estimates aimed at the stage and the stage's abilities before the base delete. Listing and
 * ability removal go to StageSQL, and entity info goes to EntityInfoSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql.StageSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOStagePersistence extends AOSortableEntityPersistence<IStage, AOStage> implements
		PortfolioStagePersistence {

	/**
	 * StageSQL and EntityInfoSQL are built per instance from the same ActiveObjectsUtilities
	 * passed to the base class.
	 */
	private final StageSQL stageSQL;
	private final EntityInfoSQL entityInfoSQL;
	private final PortfolioPlanPersistence planPersistence;
	private final PortfolioEstimatePersistence estimatePersistence;

	@Autowired
	public AOStagePersistence(ActiveObjectsUtilities utils, PortfolioPlanPersistence planPersistence,
			PortfolioEstimatePersistence estimatePersistence) {
		super(utils, IStage.class, AOStage.class);
		this.stageSQL = new StageSQL(utils);
		this.entityInfoSQL = new EntityInfoSQL(utils);
		this.planPersistence = planPersistence;
		this.estimatePersistence = estimatePersistence;
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return PortfolioStagePersistence.class;
	}

	@Override
	public boolean delete(String id, boolean inCascade) throws PersistenceException {
		// Estimates are cleared first, then abilities, then the stage row. A failure in either
		// clearing step ends in a PersistenceException before the stage is deleted, and any step
		// already done stays done.
		try {
			estimatePersistence.clearEstimatesForTarget("stage", id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to clear estimates for stage " + id + " on deletion.", ex);
		}
		try {
			deleteAllStageAbilities(id);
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
		// A null plan leaves the target's plan as it was; otherwise the plan is looked up by id.
		if (source.getPlan() != null) {
			target.setPlan(planPersistence.get(source.getPlan().getId()));
		}
	}

	@Override
	public List<IStage> listCustom(String planId) throws PersistenceException, SQLException {
		return stageSQL.getStages(planId);
	}

	@Override
	public void deleteAllStageAbilities(String stageId) throws SQLException {
		stageSQL.deleteAllStageAbilities(stageId);
	}

	@Override
	public EntityInfo getEntityInfo(String stageId) throws SQLException {
		// No parent relationship is passed, unlike for skills. A stage links to its plan directly,
		// not through another entity.
		return entityInfoSQL.getEntityInfo(stageId, AOStage.class);
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		// A stage row carries its plan id itself, so no join is needed to scope it to the plan.
		generator.withTable(AOStage.class, "t").select().raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
		// Stages are sorted only by their own sortOrder. Skills reuse this value in their ordering
		// subquery to keep stage order.
		if (inOrder) {
			generator.orderBy().col("t", "sortOrder");
		}
	};

}
