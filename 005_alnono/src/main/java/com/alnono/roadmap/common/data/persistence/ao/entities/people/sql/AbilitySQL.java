/*
 * Stores a person's ability value against a skill or a stage by issuing SQL through the inherited
 * sql helper, using IUpdate for writes and IQuery for reads. setAbility is the entry point: it
 * looks for an existing row for the person, target type and target id, then updates, deletes or
 * inserts. A stage ability is spread over the stage's skills through SkillSQL, and a skill-level
 * insert removes any ability held on that skill's stage, so skill rows take over from stage rows.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.sql.SkillSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AbilitySQL extends BaseAOPersistenceSQL {

    /**
     * Lists the skill ids of a stage when a stage ability is spread over its skills.
     */
    private final SkillSQL skillSQL;

    public AbilitySQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.skillSQL = new SkillSQL(activeObjectsUtilities);
    }


    /**
     * A null value means remove: an existing row is deleted and no row is inserted. Target types
     * other than "skill" and "stage" only take effect when a row already exists.
     */
    public void setAbility(final String personId, final String targetType, final String targetId, final Double value) throws SQLException {
        String existingId = getExistingAbilityId(personId, targetType, targetId);
        if (existingId != null) {
            if (value == null) {
                deleteAbility(existingId);
            } else {
                updateAbility(existingId, value);
            }
        } else {
            if ("skill".equals(targetType)) {
                if (value != null) {
                    insertAbility(personId, targetType, targetId, value);
                }

                // delete stage ability instead, if available (skill is set directly)
                deleteAbilityOnStageOfSkill(personId, targetId);
            } else if ("stage".equals(targetType)) {
                // Example: stage 7 holding skills 11 and 12, value 0.5: no stage row is written;
                // each skill gets 0.5 by insert or update, and an insert also deletes the person's
                // stage-7 row. With no skills the value is stored on the stage itself.
                List<String> skillsInStage = skillSQL.getSkillIdsForStage(targetId);
                if (skillsInStage.size() == 0) {
                    if (value != null) {
                        insertAbility(personId, targetType, targetId, value);
                    }
                } else {
                    // for each skill, add same ability as for stage
                    for (String skillId : skillsInStage) {
                        // The recursive call takes the skill branch, so a null value removes
                        // existing skill rows instead of setting them.
                        setAbility(personId, "skill", skillId, value);
                    }
                }
            }
        }
    }

    private void insertAbility(final String personId, final String targetType, final String targetId, final Double value) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                // Column list and VALUES follow the same order; only targetType is quoted as a
                // string, while the ids and the value are written as numbers.
                qry.withTable(AOAbility.class, "a")
                        .insert().tableNoAlias("a")
                        .raw("(")
                        .colNoAlias("a", "aoPerson")
                        .colNoAlias("a", "targetType")
                        .colNoAlias("a", "targetId")
                        .colNoAlias("a", "abilityValue")
                        .raw(") VALUES (")
                        .numeric(personId).raw(",").str(targetType).raw(",").numeric(targetId).raw(",").numeric(value)
                        .raw(")");
            }
        });
    }

    private void updateAbility(final String abilityId, final Double value) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                // Changes only the value; the row's person and target stay as they are.
                qry.withTable(AOAbility.class, "a")
                        .update().tableNoAlias("a")
                        .set().colNoAlias("a", "abilityValue").eq().numeric(value)
                        .where().colIdNoAlias("a").eq().numeric(abilityId);
            }
        });
    }

    private void deleteAbilityOnStageOfSkill(final String personId, final String skillId) throws SQLException {
        // Reads the stage column of the skill; if the skill row is missing, stageId is null and
        // nothing is deleted.
        String stageId = sql(new IQuery<String>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(AOSkill.class, "s")
                        .select()
                        .col("s", "aostage").from("s")
                        .where().colId("s").eq().numeric(skillId);
            }

            @Override
            public String handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return getString(rs, 1);
                }

                return null;
            }
        });

        if (stageId != null) {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator qry) throws Exception {
                    // Removes only this person's stage-level row for that stage; skill rows are
                    // not touched.
                    qry.withTable(AOAbility.class, "a")
                            .deleteFrom().tableNoAlias("a")
                            .where()
                            .colNoAlias("a", "aoperson").eq().numeric(personId).and()
                            .colNoAlias("a", "targetType").eq().str("stage").and()
                            .colNoAlias("a", "targetId").eq().numeric(stageId);
                }
            });
        }
    }

    /**
     * Also called by setAbility when the new value is null.
     */
    public void deleteAbility(final String abilityId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(AOAbility.class, "a")
                        .deleteFrom().tableNoAlias("a")
                        .where().colIdNoAlias("a").eq().numeric(abilityId);
            }
        });
    }

    /**
     * Returns the id of the first matching row as a string, or null when none exists; if several
     * rows match, only the first one read is used.
     */
    private String getExistingAbilityId(final String personId, final String targetType, final String targetId) throws SQLException {
        return sql(new IQuery<String>() {
            @Override
            public void sql(AOQueryGenerator qry) throws Exception {
                qry.withTable(AOAbility.class, "a")
                        .select().col("a", "ID_OTHER", false).from("a")
                        .where()
                        .col("a", "aoperson").eq().numeric(personId).and()
                        .col("a", "targetType").eq().str(targetType).and()
                        .col("a", "targetId").eq().numeric(targetId);
            }

            @Override
            public String handleResult(ResultSet rs) throws Exception {
                if (rs.next()) {
                    return getString(rs, 1);
                }

                return null;
            }
        });
    }
}
