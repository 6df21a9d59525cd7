/*
 * Reads theme data through the inherited sql helper: each anonymous IQuery first builds its
 * statement with AOQueryGenerator in sql() and then maps the ResultSet in handleResult().
 * getPlanInfo resolves one theme to its plan id and that plan's version. getThemes loads all
 * themes of a plan as RestTheme objects ordered by sortOrder.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.themes.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ThemeSQL extends BaseAOPersistenceSQL {

    public ThemeSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * The stageId argument is matched against the theme's own id. Column 1 is the theme's plan
     * reference and column 2 is the joined plan's planversion.
     */
    public PlanInfo getPlanInfo(final String stageId) throws SQLException {
        return sql(new IQuery<PlanInfo>() {
            public void sql(AOQueryGenerator generator) throws Exception {
                String themeAlias = "t";
                String planAlias = "p";
                // A left join keeps the theme row even when its plan reference matches no plan; in
                // that case the version column comes back as SQL NULL.
                generator.withTable(AOTheme.class, themeAlias)
                         .withTable(AOPlan.class, planAlias)
                         .select().col(themeAlias, "aoplan").col(planAlias, "planversion")
                         .from(themeAlias)
                         .leftJoin().table(planAlias).on().col(themeAlias, "aoplan").eq().colId(planAlias)
                         .where().colId(themeAlias).eq().numeric(stageId);
            }

            @Override
            public PlanInfo handleResult(ResultSet result) throws Exception {

                // Only the first row is read, and null is returned when no theme has the given id.
                if (result.next()) {
                    return new PlanInfo(getString(result, 1), getLong(result, 2));
                } else return null;
            }
        });
    }

    /**
     * Returns an empty list when the plan has no themes; otherwise rows come back in sortOrder
     * order.
     */
    public List<ITheme> getThemes(final String planId) throws SQLException {
        return sql(new IQuery<List<ITheme>>() {
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOTheme.class, "theme")
                         .select()
                         .colId("theme")
                         .col("theme", "version")
                         .col("theme", "title")
                         .col("theme", "details")
                         .col("theme", "color")
                         .col("theme", "percentage")
                         .col("theme", "sortOrder")
                         .from("theme")
                         .where().col("theme", "aoplan").eq().numeric(planId)
                         .orderBy()
                             .col("theme", "sortOrder");
            }

            @Override
            public List<ITheme> handleResult(ResultSet result) throws Exception {
                List<ITheme> themes = Lists.newArrayList();
                // Column indexes follow the select order (1 id, 2 version, 3 title, 4 details, 5
                // color, 6 percentage, 7 sortOrder), so reordering the select means renumbering
                // these reads.
                while (result.next()) {
                    String themeId = getString(result, 1);
                    Long version = getLong(result, 2);
                    String title = getString(result, 3);
                    String description = getString(result, 4);
                    String color = getString(result, 5);
                    Double percentage = getDouble(result, 6);
                    Long sortOrder = getLong(result, 7);
                    // The details column becomes the description. Percentage, version and
                    // sortOrder are set afterwards because the constructor takes only id, title,
                    // description and color.
                    RestTheme theme = new RestTheme(themeId, title, description, color);
                    theme.setPercentage(percentage);
                    theme.setVersion(version);
                    theme.setSortOrder(sortOrder);
                    themes.add(theme);
                }
                return themes;
            }
        });
    }
}
