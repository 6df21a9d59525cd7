/*
 * Reads, writes and deletes the configuration row of a plan in the AOPlanConfiguration table,
 * matched on its aoplan column. Each public method passes an anonymous IQuery or IUpdate to the
 * inherited sql(...). The callback's sql(generator) builds the statement, and for the read,
 * handleResult turns the ResultSet into an IPlanConfiguration. The column-name constants are
 * shared by the SELECT and the UPDATE. The SELECT's column order fixes the 1-based indices that
 * handleResult reads. A plan with no stored row reads back as the default configuration.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql;

import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.rest.entities.plans.RestPlanConfiguration;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PlanConfigurationSQL extends BaseAOPersistenceSQL {
    /**
     * Column names in AOPlanConfiguration; each one appears both in the SELECT list of
     * getPlanConfiguration and in the matching SET assignment of setPlanConfiguration, so changing
     * a value here changes both statements.
     */
    private static final String ENABLE_SPRINT_EXCEEDED_WARNINS = "sprintExceededWarn";
    private static final String MINIMUM_LOAD_FOR_UNSTRUCTURED_EPICS = "minLoadUnstrEpics";
    private static final String MAX_ASSIGNABLE_RESOURCES_PER_STORY = "maxResourcesPerStory";
    private static final String PLANNING_UNIT = "planningUnit";
    private static final String HEURISTIC_THRESHOLD = "heuristicThreshold";
    private static final String GLOBAL_SPRINT_LENGTH = "globalSprintLength";
    private static final String GLOBAL_DEFAULT_VELOCITY = "globalDefaultVelocity";
    private static final String SPRINT_CONSTRAINT = "hasSprintConstraint";
    private static final String SYNC_START_DEPENDEE = "syncStartEnabled";
    private static final String EPIC_SYNC_MODE = "epicSyncMode";
    private static final String STORY_SYNC_MODE = "storySyncMode";
    private static final String INITIATIVE_SYNC_MODE = "initiativeSyncMode";
    private static final String TEMPLATE = "templateType";
    private static final String BACKLOG_RECORD_LIMIT = "backlogRecordLimit";
    private static final String IMPORT_LIMIT = "importLimit";

    /**
     * The planId is put into the WHERE clause through numeric(), so it is expected to be the
     * plan's numeric key in text form; the result is whatever handleResult returns for the built
     * query.
     */
    public static IPlanConfiguration getPlanConfiguration(final String planId) throws SQLException {
        return sql(new IQuery<IPlanConfiguration>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The order of the col(...) calls is a contract with handleResult: position 1 is
                // sprintExceededWarn, 2 hasSprintConstraint, 3 syncStartEnabled, and so on up to
                // 15 importLimit. Adding or moving a column means shifting every index read below.
                generator.withTable(AOPlanConfiguration.class, "c")//
                        .select()//
                        .col("c", ENABLE_SPRINT_EXCEEDED_WARNINS)//
                        .col("c", SPRINT_CONSTRAINT)//
                        .col("c", SYNC_START_DEPENDEE)//
                        .col("c", MINIMUM_LOAD_FOR_UNSTRUCTURED_EPICS)//
                        .col("c", MAX_ASSIGNABLE_RESOURCES_PER_STORY)//
                        .col("c", PLANNING_UNIT)//
                        .col("c", HEURISTIC_THRESHOLD)//
                        .col("c", GLOBAL_SPRINT_LENGTH)//
                        .col("c", GLOBAL_DEFAULT_VELOCITY)//
                        .col("c", EPIC_SYNC_MODE)//
                        .col("c", STORY_SYNC_MODE)//
                        .col("c", INITIATIVE_SYNC_MODE)//
                        .col("c", TEMPLATE)//
                        .col("c", BACKLOG_RECORD_LIMIT)//
                        .col("c", IMPORT_LIMIT)//
                        .from("c")//
                        .where().col("c", "aoplan").eq().numeric(planId)//
                ;
            }

            @Override
            public IPlanConfiguration handleResult(ResultSet result) throws Exception {
                // Only the first matching row is read; any further rows for the same plan are
                // ignored, and no row at all falls through to the default.
                if (result.next()) {
                    // Arguments are passed by position, not by name, so they must follow
                    // RestPlanConfiguration's constructor order. For example, column 4
                    // (minLoadUnstrEpics) is read with getLong, column 9 (globalDefaultVelocity)
                    // with getDouble, and column 13 (templateType) as a string converted by
                    // PlanTemplate.parse.
                    IPlanConfiguration config = new RestPlanConfiguration(getBoolean(result, 1),
                            getBoolean(result, 2),
                            getBoolean(result, 3),
                            getLong(result, 4),
                            getLong(result, 5),
                            getString(result, 6),
                            getInt(result, 7),
                            getInt(result, 8),
                            getDouble(result, 9),
                            getString(result, 10),
                            getString(result, 11),
                            getString(result, 12),
                            PlanTemplate.parse(getString(result, 13)),
                            getInt(result, 14),
                            getInt(result, 15));
                    return config;
                }
                // Callers always get an object rather than null, even for a plan whose
                // configuration was never saved.
                return RestPlanConfiguration.getDefaultConfiguration();
            }
        });
    }


    /**
     * Builds a partial UPDATE: only getters that return non-null are written, so a null field
     * means "keep the stored value". No row is inserted, so if the plan has no configuration row,
     * the UPDATE matches nothing.
     */
    public static void setPlanConfiguration(final String planId, final IPlanConfiguration configuration) throws SQLException {
        sql(
                new IUpdate() {

                    @Override
                    public void sql(AOQueryGenerator generator) throws Exception {
                        // Records whether a SET assignment has already been emitted, so that every
                        // later assignment is preceded by a comma and the first one is not. For
                        // example, with only planningUnit and importLimit set, the output is
                        // "planningUnit = …, importLimit = …".
                        boolean hasPrev = false;
                        // The UPDATE target is written without its alias, which is why every
                        // column below uses colNoAlias instead of col.
                        generator.withTable(AOPlanConfiguration.class, "c")//
                                .update()//
                                .tableNoAlias("c")//
                                .set();

                        // As the first candidate, this assignment never needs a leading comma, so
                        // it only sets hasPrev.
                        if (configuration.getSprintExceededWarn() != null) {
                            generator.colNoAlias("c", ENABLE_SPRINT_EXCEEDED_WARNINS).eq().bool(configuration.getSprintExceededWarn());
                            hasPrev = true;
                        }
                        if (configuration.getHasSprintConstraint() != null) {
                            // From here on, each block repeats the same pattern: a comma if
                            // something was already written, then the assignment, then hasPrev =
                            // true.
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", SPRINT_CONSTRAINT).eq().bool(configuration.getHasSprintConstraint());
                            hasPrev = true;
                        }
                        if (configuration.getSyncStartEnabled() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", SYNC_START_DEPENDEE).eq().bool(configuration.getSyncStartEnabled());
                            hasPrev = true;
                        }
                        if (configuration.getMinLoadUnstrEpics() != null) {
                            if (hasPrev) generator.raw(",");
                            // Numeric fields go through numeric(), strings through str() and
                            // booleans through bool(), so each value is rendered the way its
                            // column type needs.
                            generator.colNoAlias("c", MINIMUM_LOAD_FOR_UNSTRUCTURED_EPICS).eq().numeric(configuration.getMinLoadUnstrEpics());
                            hasPrev = true;
                        }
                        if (configuration.getMaxResourcesPerStory() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", MAX_ASSIGNABLE_RESOURCES_PER_STORY).eq().numeric(configuration.getMaxResourcesPerStory());
                            hasPrev = true;
                        }
                        if (configuration.getPlanningUnit() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", PLANNING_UNIT).eq().str(configuration.getPlanningUnit());
                            hasPrev = true;
                        }
                        if (configuration.getHeuristicThreshold() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", HEURISTIC_THRESHOLD).eq().numeric(configuration.getHeuristicThreshold());
                            hasPrev = true;
                        }
                        if (configuration.getGlobalSprintLength() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", GLOBAL_SPRINT_LENGTH).eq().numeric(configuration.getGlobalSprintLength());
                            hasPrev = true;
                        }
                        if (configuration.getGlobalDefaultVelocity() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", GLOBAL_DEFAULT_VELOCITY).eq().numeric(configuration.getGlobalDefaultVelocity());
                            hasPrev = true;
                        }
                        if (configuration.getEpicSyncMode() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", EPIC_SYNC_MODE).eq().str(configuration.getEpicSyncMode());
                            hasPrev = true;
                        }
                        if (configuration.getStorySyncMode() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", STORY_SYNC_MODE).eq().str(configuration.getStorySyncMode());
                            hasPrev = true;
                        }
                        if (configuration.getInitiativeSyncMode() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", INITIATIVE_SYNC_MODE).eq().str(configuration.getInitiativeSyncMode());
                            hasPrev = true;
                        }
                        if (configuration.getTemplateType() != null) {
                            if (hasPrev) generator.raw(",");
                            // The template is written as the string from getTemplateType, while
                            // getPlanConfiguration reads it back through PlanTemplate.parse.
                            generator.colNoAlias("c", TEMPLATE).eq().str(configuration.getTemplateType());
                            hasPrev = true;
                        }
                        if (configuration.getBacklogRecordLimit() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", BACKLOG_RECORD_LIMIT).eq().numeric(configuration.getBacklogRecordLimit());
                            hasPrev = true;
                        }
                        if (configuration.getImportLimit() != null) {
                            if (hasPrev) generator.raw(",");
                            generator.colNoAlias("c", IMPORT_LIMIT).eq().numeric(configuration.getImportLimit());
                            hasPrev = true;
                        }
                        // With no field set, the plan column is assigned its own value so the
                        // statement stays valid and changes nothing.
                        if (!hasPrev) generator.colNoAlias("c", "aoplan").eq().numeric(planId);
                        // The WHERE clause is appended after whichever SET branch ran, so only
                        // this plan's row is touched.
                        generator.where().colNoAlias("c", "aoplan").eq().numeric(planId);
                    }
                }
        );
    }

    /**
     * Deletes every row whose aoplan equals planId; if there is none, nothing is deleted and no
     * error arises from the statement itself.
     */
    public static void removePlanConfiguration(final String planId) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPlanConfiguration.class, "c")//
                        .deleteFrom().tableNoAlias("c")//
                        .where().colNoAlias("c", "aoplan").eq().numeric(planId);
            }
        });
    }
}
