/*
 * A Spring component that persists skills (ISkill into AOSkill) as sortable entities and serves as
 * PortfolioSkillPersistence. Writes go through transform, which copies the describable and
 * sortable fields and the percentage, and loads the stage through the stage persistence. Deletion
 * clears estimates aimed at the skill and the skill's abilities before the base delete runs. Reads
 * go to SkillSQL and EntityInfoSQL. selectAllForPlan scopes skills to a plan through their stage.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql.SkillSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOSkillPersistence extends AOSortableEntityPersistence<ISkill, AOSkill> implements
		PortfolioSkillPersistence {

	/**
	 * SkillSQL and EntityInfoSQL are built per instance from the same ActiveObjectsUtilities
	 * passed to the base class.
	 */
	private final SkillSQL skillSQL;
	private final EntityInfoSQL entityInfoSQL;
	private final PortfolioStagePersistence stagePersistence;
	private final PortfolioEstimatePersistence estimatePersistence;

	@Autowired
	public AOSkillPersistence(ActiveObjectsUtilities utils, PortfolioStagePersistence stagePersistence,
			PortfolioEstimatePersistence estimatePersistence) {
		super(utils, ISkill.class, AOSkill.class);
		this.skillSQL = new SkillSQL(utils);
		this.entityInfoSQL = new EntityInfoSQL(utils);
		this.stagePersistence = stagePersistence;
		this.estimatePersistence = estimatePersistence;
	}
	
	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return PortfolioSkillPersistence.class;
	}
	
	@Override
	public boolean delete(String id, boolean inCascade) throws PersistenceException {
		// Dependent data is cleared first: estimates, then abilities, then the skill itself. If a
		// step fails, a PersistenceException stops the rest and the base delete is never reached.
		// Steps that already ran are not undone here.
		try {
			estimatePersistence.clearEstimatesForTarget("skill", id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to clear estimates for skill " + id + " on deletion.", ex);
		}
		try {
			deleteAllSkillAbilities(id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to clear abilities for skill " + id + " on deletion.", ex);
		}
		return super.delete(id, inCascade);
	}

	@Override
	protected void transform(ISkill source, AOSkill target) throws Exception {
		TransformerUtils.transformDescribable(source, target);
		TransformerUtils.transformSortable(source, target);
		// A null stage leaves the target's stage as it was.
		if (source.getStage() != null) {
			target.setStage(stagePersistence.get(source.getStage().getId()));
		}
		target.setPercentage(source.getPercentage());
	}
	
	@Override
	public EntityInfo getEntityInfo(String skillId) throws SQLException {
		// The skill's parent is its stage, found through the aoStage column.
		return entityInfoSQL.getEntityInfo(skillId, AOSkill.class, new EntityInfoSQL.ParentRelationship(AOStage.class, "aoStage"));
	}

	@Override
	public List<ISkill> listCustom(String stageId) throws SQLException {
		return skillSQL.getSkillsForStage(stageId);
	}

	@Override
	public void deleteAllSkillAbilities(String id) throws SQLException {
		skillSQL.deleteAllSkillAbilities(id);
	}
	
	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		// The h1 join filters by the stage's plan. h2 is a second alias of the stage table, used
		// only by the ordering subquery.
		generator.withTable(AOSkill.class, "t").withTable(AOStage.class, "h1").withTable(AOStage.class, "h2").select().raw("t.*").from("t").leftJoin().table("h1").on().col("t", "aoStage").eq()
				.colId("h1").where().col("h1", "aoplan").eq().numeric(planId);
		if (inOrder) {
			// Sorts first by the sortOrder of the skill's stage, read by a correlated subquery,
			// and then by the skill's own sortOrder. The raw "),"" closes the subquery and adds
			// the comma. For example, a skill with sortOrder 0 in a stage with sortOrder 2 comes
			// after a skill with sortOrder 5 in a stage with sortOrder 1.
			generator.orderBy().raw("(").select().col("h2", "sortOrder").from("h2").where().colId("h2").eq().col("t", "aostage").raw("),").col("t", "sortOrder");
		}
	}
}
