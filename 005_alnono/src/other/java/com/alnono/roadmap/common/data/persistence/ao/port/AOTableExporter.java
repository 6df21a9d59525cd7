/*
 * Builds query objects that export one plan's rows of a persisted entity table: one counts the
 * rows, the other turns them into an XML element. Each returns an IQuery whose sql step asks the
 * given IEntityPersistence for the statement and whose handleResult step reads the ResultSet that
 * statement produced.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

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

    public static IQuery<Integer> getRowCount(final IEntityPersistence persistence, final String planId)
            throws SQLException {
        return new IQuery<Integer>() {
            @Override
            public void sql(AOQueryGenerator queryGen) throws Exception {
                persistence.getRowCountQueryForPlan(queryGen, planId);
            }

            @Override
            public Integer handleResult(ResultSet result) throws Exception {
                // The count is the first column of the first row; an empty result counts as 0.
                if (result.next()) {
                    return BaseAOPersistenceSQL.getInt(result, 1);
                }

                return 0;
            }
        };
    }

    public static IQuery<Element> getQuery(final String planId, final IEntityPersistence persistence,
            final Document doc, final IdMapper idMapper, final PortProgress progress, final boolean anonymise) {
        return new IQuery<Element>() {
            @Override
            public void sql(AOQueryGenerator queryGen) throws Exception {
                persistence.selectAllForPlan(queryGen, planId, true);
            }

            @Override
            public Element handleResult(ResultSet result) throws Exception {
                // The column-to-XML mapping and both element names come from the persistence's
                // entity class, so each table is exported under its own names.
                Map<String, MethodXmlConfiguration> methodMap = AOEntityTransformationUtil
                        .getColumnNameToXmlConfiguration(persistence);
                String tableElementName = AOEntityTransformationUtil.getXmlNameForTable(persistence
                        .getDbInterfaceClass());
                String rowElementName = AOEntityTransformationUtil.getXmlNameForRow(persistence
                        .getDbInterfaceClass());
                DbEntityTranslator translator = new DbEntityTranslator(result.getMetaData(), methodMap);

                // The table element is created by doc but not attached to it, so the caller must
                // place the returned element. The idMapper and the anonymise flag are passed to
                // the translator for every row, and progress advances once per row.
                Element tableElement = doc.createElement(tableElementName);
                while (result.next()) {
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
