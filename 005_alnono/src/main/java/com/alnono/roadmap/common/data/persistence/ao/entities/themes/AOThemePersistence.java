package com.alnono.roadmap.common.data.persistence.ao.entities.themes;

import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.sql.ThemeSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * ao-specific implementation of {@link IThemePersistence}
 */
public class AOThemePersistence extends AOSortableEntityPersistence<ITheme, AOTheme> implements IThemePersistence {

    public AOThemePersistence(AOPersistenceUtils utils) {
        super(utils, ITheme.class, AOTheme.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IThemePersistence.class;
    }

    @Override
    protected void transform(ITheme from, AOTheme to) throws Exception {
        TransformerUtils.transformDescribable(from, to);
        TransformerUtils.transformSortable(from, to);

        to.setColor(from.getColor());
        to.setPercentage(from.getPercentage());

        // The plan is looked up by id so that the stored theme points at the persisted plan
        // entity, not the incoming object. If the source has no plan, the target's plan is left as
        // it was rather than cleared.
        if (from.getPlan() != null) {
            to.setPlan(data().plans().get(from.getPlan().getId()));
        }
    }

    @Override
    public List<ITheme> listCustom(String planId) throws PersistenceException, SQLException {
        return ThemeSQL.getThemes(planId);
    }

    @Override
    public PlanInfo getPlanInfoInternal(String themeId) throws SQLException {
        return ThemeSQL.getPlanInfo(themeId);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator gen, String planId, boolean orderBySortOrder) throws SQLException {
        // planId is written as a numeric literal, so it must be a numeric id string.
        gen.withTable(AOTheme.class, "t")
                .select().raw("*").from("t")
                .where().col("t", "aoplan").eq().numeric(planId);

        // Without sorting, themes come back in whatever order the database returns them.
        if (orderBySortOrder) {
            gen.orderBy().col("t", "sortOrder");
        }
    }

}
