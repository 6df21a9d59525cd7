/*
 * Maps theme domain objects onto stored AO theme entities and answers theme queries for one plan.
 * The constructor builds two SQL helpers from the shared utilities and keeps the plan persistence,
 * which transform uses to turn a theme's plan reference into the stored plan entity. listCustom
 * and getEntityInfo hand their work to those helpers. selectAllForPlan only appends clauses to a
 * query generator that the caller supplies, so the caller runs the query.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.themes;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.sql.ThemeSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * ao-specific implementation of {@link IThemePersistence}
 */
@Component
public class AOThemePersistence extends AOSortableEntityPersistence<ITheme, AOTheme> implements PortfolioThemePersistence {

    private final ThemeSQL themeSQL;
    private final EntityInfoSQL entityInfoSQL;
    private final PortfolioPlanPersistence planPersistence;

    @Autowired
    public AOThemePersistence(ActiveObjectsUtilities utils, PortfolioPlanPersistence planPersistence) {
        // Hands the domain and AO classes to the sortable base class, which uses them to pair
        // ITheme objects with AOTheme rows.
        super(utils, ITheme.class, AOTheme.class);
        this.themeSQL = new ThemeSQL(utils);
        this.entityInfoSQL = new EntityInfoSQL(utils);
        this.planPersistence = planPersistence;
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        // Returns the interface type rather than this concrete class.
        return PortfolioThemePersistence.class;
    }

    @Override
    protected void transform(ITheme from, AOTheme to) throws Exception {
        // Copies the describable and sortable fields through the shared helpers before the
        // theme-specific ones.
        TransformerUtils.transformDescribable(from, to);
        TransformerUtils.transformSortable(from, to);

        to.setColor(from.getColor());
        to.setPercentage(from.getPercentage());

        // A theme with no plan leaves the target's plan untouched rather than clearing it.
        if (from.getPlan() != null) {
            // Looks the plan up by id so the entity receives the stored plan, not the incoming
            // domain object.
            to.setPlan(planPersistence.get(from.getPlan().getId()));
        }
    }

    @Override
    public List<ITheme> listCustom(String planId) throws PersistenceException, SQLException {
        return themeSQL.getThemes(planId);
    }

    @Override
    public EntityInfo getEntityInfo(String themeId) throws SQLException {
        return entityInfoSQL.getEntityInfo(themeId, AOTheme.class);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator gen, String planId, boolean orderBySortOrder) throws SQLException {
        // Selects every theme column from the table aliased t where aoplan equals planId, which is
        // written as a numeric literal; for planId "12" the condition reads aoplan = 12.
        gen.withTable(AOTheme.class, "t")
                .select().raw("*").from("t")
                .where().col("t", "aoplan").eq().numeric(planId);

        // Ordering is optional, so callers that do not need sortOrder get the rows in database
        // order.
        if (orderBySortOrder) {
            gen.orderBy().col("t", "sortOrder");
        }
    }

}
