/*
 * Runs stage queries and an ability delete through the base class's sql(...) helper. getStages is
 * the main read: one left join of stages to skills returns a row per stage-skill pair, and its
 * handleResult folds those flat rows back into RestStage objects, each holding its RestSkill
 * children with a back reference to the stage. Positions 1 to 7 of each row belong to the stage
 * and positions 8 to 13 to the skill, so the select list and the readers must stay aligned.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class StageSQL extends BaseAOPersistenceSQL {

    public StageSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns the stage's aoplan value as the plan id, together with the joined plan's
     * planversion. An unknown stage gives null, and a stage whose plan row is missing still yields
     * a row with an empty version.
     */
    public PlanInfo getPlanInfo(final String stageId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {

            @Override
            public void sql(AOQueryGenerator qb) throws Exception {

                qb.withTable(AOStage.class, "s").withTable(AOPlan.class, "p")
                        .select().col("s", "aoplan").col("p", "planversion").from("s")
                        .leftJoin().table("p").on().col("s", "aoplan").eq().col("p", "ID_OTHER", false)
                        .where().colId("s").eq().numeric(stageId);
            }

            @Override
            public PlanInfo handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return new PlanInfo(getString(rs, 1), getLong(rs, 2));
                }

                return null;
            }

        });
    }

    /**
     * Removes the ability rows aimed at this stage, matched by the literal targetType "stage" and
     * the numeric targetId. Rows for skills with the same id are kept.
     */
    public void deleteAllStageAbilities(final String stageId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AOAbility.class, "t")
                        .deleteFrom().tableNoAlias("t")
                        .where().colNoAlias("t", "targetType").eq().str("stage")
                        .and().colNoAlias("t", "targetId").eq().numeric(stageId);
            }

        });
    }

    /**
     * Reads every stage of a plan with its skills in one query, ordered by stage sortOrder and
     * then skill sortOrder, so the skills within a stage arrive in their own order.
     */
    public List<IStage> getStages(final String planId) throws SQLException {
        return sql(new IQuery<List<IStage>>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AOStage.class, "stage").withTable(AOSkill.class, "skill")
                        .select()
                        .col("stage", "ID_OTHER", false).col("stage", "version").col("stage", "title").col("stage", "details").col("stage", "color")
                        .col("stage", "percentage").col("stage", "sortOrder")
                        .col("skill", "ID_OTHER", false).col("skill", "version").col("skill", "title").col("skill", "details")
                        .col("skill", "percentage").col("skill", "sortOrder")
                        .from("stage")
                        .leftJoin().table("skill").on().col("skill", "aostage").eq().col("stage", "ID_OTHER", false)
                        .where().col("stage", "aoplan").eq().numeric(planId)
                        .orderBy().col("stage", "sortOrder").col("skill", "sortOrder");
            }

            @Override
            public List<IStage> handleResult(ResultSet rs) throws Exception {
                List<IStage> stages = Lists.newArrayList();

                RestStage stage = null;

                // rows are ordered by stage, so a new stage starts whenever the stage id changes
                while (rs.next()) {
                    String stageId = getString(rs, 1);
                    String skillId = getString(rs, 8);

                    // A row opens a new RestStage only when its stage id differs from the previous
                    // row's. For rows (S1,K1), (S1,K2), (S2,none) this builds S1 with two skills
                    // and then S2; each skill is added to the most recently built stage.
                    if ((stage == null || !stageId.equals(stage.getId()))) {
                        Long version = getLong(rs, 2);
                        String title = getString(rs, 3);
                        String description = getString(rs, 4);
                        String color = getString(rs, 5);
                        Double percentage = getDouble(rs, 6);
                        Long sortOrder = getLong(rs, 7);

                        stage = new RestStage(stageId, title, description, color, Lists.newArrayList());
                        stage.setVersion(version);
                        stage.setPercentage(percentage);
                        stage.setSortOrder(sortOrder);

                        stages.add(stage);
                    }

                    // The left join gives a stage with no skills a single row whose skill columns
                    // are NULL. Skipping that case keeps the stage in the list with an empty skill
                    // list.
                    if (skillId != null) {
                        Long version = getLong(rs, 9);
                        String title = getString(rs, 10);
                        String description = getString(rs, 11);
                        Double percentage = getDouble(rs, 12);
                        Long sortOrder = getLong(rs, 13);

                        RestSkill skill = new RestSkill(skillId, title, description);
                        skill.setVersion(version);
                        skill.setPercentage(percentage);
                        skill.setSortOrder(sortOrder);
                        // Each skill points back to its stage and is also added to that stage, so
                        // callers can move from stage to skill and from skill to stage.
                        skill.setStage(stage);
                        stage.addRestSkill(skill);
                    }
                }

                return stages;
            }
        });
    }
}
