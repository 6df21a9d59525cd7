/*
 * Builds queries that export one entity table of a plan into DOM elements, plus a query that
 * counts that table's rows for the plan. Both are IQuery objects: their sql step delegates to the
 * given IEntityPersistence and their handleResult step reads the result set. The column-to-XML
 * mapping and element names come from AOEntityTransformationUtil. A DbEntityTranslator writes each
 * row.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AOTableExporter extends BaseAOPersistenceSQL {

    private final AOEntityTransformationUtil transformationUtil;

    public AOTableExporter(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);

        this.transformationUtil = new AOEntityTransformationUtil(activeObjectsUtilities);
    }

    /**
     * Reads the first column of the first row only, and an empty result gives 0.
     */
    public static IQuery<Integer> getRowCount(final IEntityPersistence persistence, final String planId)
            throws SQLException {
        return new IQuery<Integer>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                persistence.getRowCountQueryForPlan(generator, planId);
            }

            @Override
            public Integer handleResult(ResultSet result) throws Exception {
                if (result.next()) {
                    return getInt(result, 1);
                }
                return 0;
            }
        };
    }

    /**
     * The returned query creates its elements through doc but does not attach the table element to
     * it; the caller receives it as the result. Every row is translated with the same idMapper and
     * anonymise flag.
     */
    public IQuery<Element> getQuery(final String planId, final IEntityPersistence persistence,
                                              final Document doc, final IdMapper idMapper, final PortProgress progress,
                                              final boolean anonymise)
    {
        return new IQuery<Element>() {

            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                persistence.selectAllForPlan(generator, planId, true);
            }

            @Override
            public Element handleResult(ResultSet result) throws Exception {
                // determine column name to XML configuration
                Map<String, MethodXmlConfiguration> methodMap = transformationUtil.getColumnNameToXmlConfiguration(persistence);
                String tableElementName = transformationUtil.getXmlNameForTable(persistence.getDbInterfaceClass());
                String rowElementName = transformationUtil.getXmlNameForRow(persistence.getDbInterfaceClass());
                // The translator is built from the result's metadata, so it is created once per
                // result set, after the query has run, and reused for every row.
                DbEntityTranslator translator = new DbEntityTranslator(result.getMetaData(), methodMap);

                Element tableElement = doc.createElement(tableElementName);
                // Each row becomes one child element of the table element, in result order, and
                // advances progress by one. With no rows an empty table element is returned.
                while(result.next()) {
                    Element itemElement = doc.createElement(rowElementName);
                    translator.translateRowIntoElement(result, doc, itemElement, idMapper, anonymise);
                    tableElement.appendChild(itemElement);

                    progress.next();
                }
                return tableElement;
            }
        };
    }

}
