/*
 * Runs skill queries and one delete through the base class's sql(...) helper. Each method passes
 * either an anonymous IQuery, which builds a select and maps its rows, or an IUpdate, which only
 * builds the statement. Queries reach stages and plans through the skill's aostage column and the
 * stage's aoplan column. Abilities live in a shared table keyed by targetType and targetId, which
 * is why deleting a skill's abilities filters on the literal "skill".
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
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

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SkillSQL extends BaseAOPersistenceSQL {

    public SkillSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Returns the plan id and version for a skill. The plan id comes from the stage's aoplan
     * column rather than the plan table, and the plan is joined only for its planversion. A
     * missing skill yields null, while a skill without a stage still gives a row with empty
     * columns because of the left joins.
     */
    public PlanInfo getPlanInfo(final String skillId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {

            @Override
            public void sql(AOQueryGenerator qb) throws Exception {

                qb.withTable(AOSkill.class, "skill").withTable(AOStage.class, "stage").withTable(AOPlan.class, "p")
                        .select().col("stage", "aoplan").col("p", "planversion").from("skill")
                        .leftJoin().table("stage").on().col("stage", "ID_OTHER", false).eq().col("skill", "aostage")
                        .leftJoin().table("p").on().col("p", "ID_OTHER", false).eq().col("stage", "aoplan")
                        .where().colId("skill").eq().numeric(skillId);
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
     * Collects only the ID_OTHER column of each skill whose aostage equals stageId, with no ORDER
     * BY. An empty list means the stage has no skills or does not exist.
     */
    public List<String> getSkillIdsForStage(final String stageId) throws SQLException {
        return sql(new IQuery<List<String>>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AOSkill.class, "s").select().col("s", "ID_OTHER", false).from("s").where().col("s", "aostage").eq().numeric(stageId);
            }

            @Override
            public List<String> handleResult(ResultSet rs) throws Exception {
                List<String> retVal = Lists.newArrayList();
                while (rs.next()) {
                    retVal.add(getString(rs, 1));
                }

                return retVal;
            }
        });
    }


    /**
     * Loads a stage's skills as RestSkill objects ordered by sortOrder, reading the six selected
     * columns by position. Unlike StageSQL.getStages, it sets no stage reference on the skills.
     */
    public List<ISkill> getSkillsForStage(final String stageId) throws SQLException {
        return sql(new IQuery<List<ISkill>>() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AOSkill.class, "skill").select()
                        .col("skill", "ID_OTHER", false).col("skill", "version").col("skill", "title").col("skill", "details").col("skill", "percentage").col("skill", "sortOrder")
                        .from("skill")
                        .where().col("skill", "aostage").eq().numeric(stageId)
                        .orderBy().col("skill", "sortOrder");
            }

            @Override
            public List<ISkill> handleResult(ResultSet rs) throws Exception {
                List<ISkill> skills = Lists.newArrayList();
                while (rs.next()) {
                    String skillId = getString(rs, 1);
                    Long version = getLong(rs, 2);
                    String title = getString(rs, 3);
                    String description = getString(rs, 4);
                    Double percentage = getDouble(rs, 5);
                    Long sortOrder = getLong(rs, 6);

                    RestSkill skill = new RestSkill(skillId, title, description);
                    skill.setVersion(version);
                    skill.setPercentage(percentage);
                    skill.setSortOrder(sortOrder);

                    skills.add(skill);
                }
                return skills;
            }

        });
    }

    /**
     * Deletes each ability row whose targetType is "skill" and whose targetId matches id. The
     * table is named without its alias, so the columns are also written with colNoAlias. Ability
     * rows of other target types that share the same numeric id are left alone.
     */
    public void deleteAllSkillAbilities(final String id) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator qb) throws Exception {
                qb.withTable(AOAbility.class, "t")
                        .deleteFrom().tableNoAlias("t")
                        .where().colNoAlias("t", "targetType").eq().str("skill")
                        .and().colNoAlias("t", "targetId").eq().numeric(id);
            }

        });
    }
}
