/*
 * Reads, overwrites and deletes the configuration row of one plan in the AOPlanConfiguration
 * table, matched on its "aoplan" column. Each public method passes an anonymous IQuery or IUpdate
 * to sql from BaseAOPersistenceSQL. The sql callback builds the statement with AOQueryGenerator,
 * and for a read, handleResult maps the ResultSet by column index. The column-name constants are
 * shared by the select and the update, so both always name the same columns. A read with no row
 * gives the default configuration instead of null. An update writes only the fields whose getters
 * return non-null, joining them through addFieldSetter.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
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
     * Column names used by both getPlanConfiguration and setPlanConfiguration, so editing one
     * string changes the column in both statements.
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

    private static final String LINKING_MODE = "linkingMode";

    private static final String EPIC_SYNC_MODE = "epicSyncMode";

    private static final String STORY_SYNC_MODE = "storySyncMode";

    private static final String INITIATIVE_SYNC_MODE = "initiativeSyncMode";

    private static final String TEMPLATE = "templateType";

    private static final String BACKLOG_RECORD_LIMIT = "backlogRecordLimit";

    private static final String IMPORT_LIMIT = "importLimit";

    private static final String PROGRESS_TRACKER_TYPE = "aoProgressTrackerType";

    private static final String PROGRESS_COMPLETE_IF_RESOLVED = "progCmpltIfRslvd";

    private static final String PROGRESS_DISPLAY_UNESTIMATED = "progDsplUnestRtio";

    private static final String PROGRESS_MANUAL_FIELD_NAME = "progFieldName";

    private static final String PROGRESS_STORY_SUBTASK_MODE = "progStrySubTaskMode";

    private static final String HOURS_PER_DAY = "hoursPerDay";

    private static final String SYNC_SUMMARY = "syncSummary";

    private static final String SYNC_DESCRIPTION = "syncDescription";

    private static final String SYNC_ESTIMATES = "syncEstimates";

    public PlanConfigurationSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }

    /**
     * Loads the configuration stored for planId, or the default configuration when the plan has
     * none, so callers can use the result without a null check.
     */
    public IPlanConfiguration getPlanConfiguration(final String planId) throws SQLException {
        return sql(new IQuery<IPlanConfiguration>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Column order here fixes the result indices that handleResult reads as 1 to 25.
                // It does not follow the order the constants are declared in: SPRINT_CONSTRAINT is
                // column 2. Reordering, adding or removing a column means updating the constructor
                // arguments below to match.
                generator.withTable(AOPlanConfiguration.class, "c").select().col("c", ENABLE_SPRINT_EXCEEDED_WARNINS)
                        .col("c", SPRINT_CONSTRAINT).col("c", SYNC_START_DEPENDEE)
                        .col("c", MINIMUM_LOAD_FOR_UNSTRUCTURED_EPICS).col("c", MAX_ASSIGNABLE_RESOURCES_PER_STORY)
                        .col("c", PLANNING_UNIT).col("c", HEURISTIC_THRESHOLD).col("c", GLOBAL_SPRINT_LENGTH)
                        .col("c", GLOBAL_DEFAULT_VELOCITY).col("c", LINKING_MODE).col("c", EPIC_SYNC_MODE)
                        .col("c", STORY_SYNC_MODE).col("c", INITIATIVE_SYNC_MODE).col("c", TEMPLATE)
                        .col("c", BACKLOG_RECORD_LIMIT).col("c", IMPORT_LIMIT).col("c", PROGRESS_TRACKER_TYPE)
                        .col("c", PROGRESS_COMPLETE_IF_RESOLVED).col("c", PROGRESS_DISPLAY_UNESTIMATED)
                        .col("c", PROGRESS_MANUAL_FIELD_NAME).col("c", PROGRESS_STORY_SUBTASK_MODE)
                        .col("c", HOURS_PER_DAY).col("c", SYNC_SUMMARY).col("c", SYNC_DESCRIPTION)
                        .col("c", SYNC_ESTIMATES).from("c").where()
                        .col("c", "aoplan").eq().numeric(planId);
            }

            @Override
            public IPlanConfiguration handleResult(ResultSet result) throws Exception {
                // Only the first matching row is mapped; any further rows for the same plan are
                // ignored.
                if (result.next()) {
                    // Index 14 is the stored template text, turned back into a PlanTemplate here.
                    // Booleans are columns 1-3, 18-19 and 23-25, numbers 4-5, 7-9, 15-16 and 22, and the
                    // rest are strings.
                    return new RestPlanConfiguration(getBoolean(result, 1), getBoolean(result, 2),
                            getBoolean(result, 3), getLong(result, 4), getLong(result, 5), getString(result, 6),
                            getInt(result, 7), getInt(result, 8), getDouble(result, 9), getString(result, 10),
                            getString(result, 11), getString(result, 12), getString(result, 13),
                            PlanTemplate.parse(getString(result, 14)), getInt(result, 15), getInt(result, 16),
                            getString(result, 17), getBoolean(result, 18), getBoolean(result, 19),
                            getString(result, 20), getString(result, 21), getDouble(result, 22),
                            getBoolean(result, 23), getBoolean(result, 24), getBoolean(result, 25));
                }
                // Reached when no row matches planId, so a plan without a stored configuration
                // still gets usable values.
                return RestPlanConfiguration.getDefaultConfiguration();
            }
        });
    }

    /**
     * Builds a single UPDATE of the existing row for planId; as an UPDATE, it changes nothing when
     * no such row exists. A getter that returns null leaves that column as it is, so a partly
     * filled configuration updates only its set fields.
     */
    public void setPlanConfiguration(final String planId, final IPlanConfiguration configuration) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // Stays false until the first non-null field is written, so a comma goes only
                // between pairs; for example, with getSprintExceededWarn null and
                // getHasSprintConstraint true, the hasSprintConstraint pair is written first and
                // gets no leading comma.
                boolean hasPrev = false;
                // The table is named without an alias, so every column in the SET and WHERE parts
                // uses colNoAlias.
                generator.withTable(AOPlanConfiguration.class, "c").update().tableNoAlias("c").set();
                hasPrev = addFieldSetter(hasPrev, ENABLE_SPRINT_EXCEEDED_WARNINS,
                        configuration.getSprintExceededWarn(), generator);
                hasPrev = addFieldSetter(hasPrev, SPRINT_CONSTRAINT, configuration.getHasSprintConstraint(), generator);
                hasPrev = addFieldSetter(hasPrev, SYNC_START_DEPENDEE, configuration.getSyncStartEnabled(), generator);
                hasPrev = addFieldSetter(hasPrev, MINIMUM_LOAD_FOR_UNSTRUCTURED_EPICS,
                        configuration.getMinLoadUnstrEpics(), generator);
                hasPrev = addFieldSetter(hasPrev, MAX_ASSIGNABLE_RESOURCES_PER_STORY,
                        configuration.getMaxResourcesPerStory(), generator);
                hasPrev = addFieldSetter(hasPrev, PLANNING_UNIT, configuration.getPlanningUnit(), generator);
                hasPrev = addFieldSetter(hasPrev, HEURISTIC_THRESHOLD, configuration.getHeuristicThreshold(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, GLOBAL_SPRINT_LENGTH, configuration.getGlobalSprintLength(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, GLOBAL_DEFAULT_VELOCITY, configuration.getGlobalDefaultVelocity(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, LINKING_MODE, configuration.getLinkingMode(), generator);
                hasPrev = addFieldSetter(hasPrev, EPIC_SYNC_MODE, configuration.getEpicSyncMode(), generator);
                hasPrev = addFieldSetter(hasPrev, STORY_SYNC_MODE, configuration.getStorySyncMode(), generator);
                hasPrev = addFieldSetter(hasPrev, INITIATIVE_SYNC_MODE, configuration.getInitiativeSyncMode(),
                        generator);
                // If getTemplateType returns an enum, addFieldSetter stores its toString text;
                // getPlanConfiguration turns that text back with PlanTemplate.parse.
                hasPrev = addFieldSetter(hasPrev, TEMPLATE, configuration.getTemplateType(), generator);
                hasPrev = addFieldSetter(hasPrev, BACKLOG_RECORD_LIMIT, configuration.getBacklogRecordLimit(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, IMPORT_LIMIT, configuration.getImportLimit(), generator);
                hasPrev = addFieldSetter(hasPrev, PROGRESS_TRACKER_TYPE, configuration.getProgressTrackerType(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, PROGRESS_COMPLETE_IF_RESOLVED,
                        configuration.getProgCmpltIfRslvd(), generator);
                hasPrev = addFieldSetter(hasPrev, PROGRESS_DISPLAY_UNESTIMATED,
                        configuration.getProgDsplUnestRtio(), generator);
                hasPrev = addFieldSetter(hasPrev, PROGRESS_MANUAL_FIELD_NAME, configuration.getProgFieldName(),
                        generator);
                hasPrev = addFieldSetter(hasPrev, PROGRESS_STORY_SUBTASK_MODE,
                        configuration.getProgStrySubTaskMode(), generator);
                hasPrev = addFieldSetter(hasPrev, HOURS_PER_DAY, configuration.getHoursPerDay(), generator);
                hasPrev = addFieldSetter(hasPrev, SYNC_SUMMARY, configuration.getSyncSummary(), generator);
                hasPrev = addFieldSetter(hasPrev, SYNC_DESCRIPTION, configuration.getSyncDescription(), generator);
                hasPrev = addFieldSetter(hasPrev, SYNC_ESTIMATES, configuration.getSyncEstimates(), generator);
                // Restricts the update to the row of this plan; planId is written through numeric,
                // as in the select and the delete.
                generator.where().colNoAlias("c", "aoplan").eq().numeric(planId);
            }
        });
    }

    /**
     * Appends "column = value" for a non-null value and returns true; for null, it writes nothing
     * and returns hasPrev unchanged, so the flag passes along the chain of calls. For example,
     * addFieldSetter(false, HOURS_PER_DAY, 8.0, generator) writes the column, eq and numeric(8.0)
     * with no comma, then returns true.
     */
    private static <T> boolean addFieldSetter(boolean hasPrev, String column, T value, AOQueryGenerator generator) {
        if (value != null) {
            // A comma is needed only when an earlier call has already written a pair.
            if (hasPrev) {
                generator.raw(",");
            }

            generator.colNoAlias("c", column).eq();
            // Boxed types are checked first, each routed to the generator method for its type; a
            // Float or Short matches none of them.
            if (value instanceof Integer) {
                generator.numeric((Integer) value);
            } else if (value instanceof Long) {
                generator.numeric((Long) value);
            } else if (value instanceof Double) {
                generator.numeric((Double) value);
            } else if (value instanceof String) {
                generator.str(value);
            } else if (value instanceof Boolean) {
                generator.bool((Boolean) value);
            } else if (value.getClass().isEnum()) {
                generator.str(value.toString());
            } else {
                // Any other type aborts the statement build, so a new configuration field of
                // another type needs a branch here.
                throw new RuntimeException("Unknown type for config field setter.");
            }
            return true;
        }
        return hasPrev;
    }

    /**
     * Deletes every configuration row whose aoplan column equals planId.
     */
    public void removePlanConfiguration(final String planId) throws SQLException {
        sql(new IUpdate() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPlanConfiguration.class, "c").deleteFrom().tableNoAlias("c").where()
                        .colNoAlias("c", "aoplan").eq().numeric(planId);
            }
        });
    }

}
