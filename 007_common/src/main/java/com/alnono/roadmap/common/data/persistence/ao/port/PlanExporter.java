/*
 * Exports every row that belongs to one plan as an indented XML string. The work runs in two
 * transactional passes over the same filtered set of persistence beans. The first pass counts rows
 * so the progress can be given a total. The second builds one element per table under a "roadmap"
 * root that carries the version and the export time. An IdMapper and the progress object are
 * shared by every table query, so both see the tables in the order the foreign-key sorter returns
 * them.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWording;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlanExporter extends BaseTransactionalAOPersistenceSQL {

    /**
     * Tables that are never exported, whatever the flags; custom wording is left out of every
     * export.
     */
    private static final List<Class<?>> excludedClazzes = Lists.<Class<?>>newArrayList(AOCustomWording.class);

    private final ActiveObjectsUtilities activeObjectsUtilities;

    private final PersistenceIndex index;

    private final MetaDataUtils metaDataUtils;

    public PlanExporter(ActiveObjectsUtilities activeObjectsUtilities, PersistenceIndex index,
                        MetaDataUtils metaDataUtils) {
        super(activeObjectsUtilities);

        this.activeObjectsUtilities = activeObjectsUtilities;
        this.index = index;
        this.metaDataUtils = metaDataUtils;
    }

    public String export(String planId, PortProgress progress, boolean anonymise, boolean excludeLinks)
            throws ParserConfigurationException, TransformerException, SQLException, TranslationException {
        Collection<IEntityPersistence<?>> persistences = index.getPersistenceBeans();

        // determine row count to completely export for progress reporting
        List<IQuery<Integer>> countQueries = Lists.newArrayList();
        // Because && binds tighter than ||, extension links are skipped only when excludeLinks is
        // set, while excluded classes are always skipped. The second loop repeats this exact
        // filter so the counted total matches the rows actually exported.
        for (IEntityPersistence persistence : persistences) {
            if (excludeLinks && persistence
                    .getDbInterfaceClass() == AOExtensionLink.class || excludedClazzes.contains(persistence.getDbInterfaceClass())) {
                continue;
            }

            countQueries.add(AOTableExporter.getRowCount(persistence, planId));
        }

        int totalRows = 0;
        // All count queries run in one transaction, and their results are summed. For example,
        // tables with 3, 0 and 12 rows give a progress total of 15.
        for (Integer rowCount : handleInTransaction(countQueries)) {
            totalRows += rowCount;
        }
        progress.setTotal(totalRows);

        // One mapper serves every table, so ids rewritten in a parent table resolve the same way
        // when child tables refer to them.
        IdMapper idMapper = new IdMapper(index);

        DocumentBuilder docBuilder = XmlUtils.getDocumentBuilder();
        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("roadmap");
        rootElement.setAttribute("version", metaDataUtils.getVersion().toString());
        rootElement.setAttribute("timestamp", String.valueOf(System.currentTimeMillis()));
        doc.appendChild(rootElement);
        List<IQuery<Element>> queries = Lists.newArrayList();
        AOTableExporter tableExporter = new AOTableExporter(activeObjectsUtilities);
        // Tables are visited in the sorter's order, and the elements are appended below in that
        // same order. Changing how they are iterated changes their order in the document.
        for (IEntityPersistence persistence : TableForeignKeySorter.getSortedPersistences(persistences)) {
            if (excludeLinks && persistence
                    .getDbInterfaceClass() == AOExtensionLink.class || excludedClazzes.contains(persistence.getDbInterfaceClass())) {
                continue;
            }
            // Building the query only prepares it; rows are read and elements are filled when
            // handleInTransaction runs the list below.
            IQuery<Element> query = tableExporter.getQuery(planId, persistence, doc, idMapper, progress, anonymise);
            queries.add(query);
        }

        for (Element tableElement : handleInTransaction(queries)) {
            rootElement.appendChild(tableElement);
        }

        return getStringFromDocument(doc);
    }

    /**
     * Serializes the DOM with a plain identity transformer, declaring UTF-8 and indenting nested
     * elements.
     */
    private static String getStringFromDocument(Document document) throws TransformerException {
        DOMSource domSource = new DOMSource(document);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The standard INDENT flag does not fix a width; this Apache xslt output property sets it
        // to two spaces for transformers that honour it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        transformer.transform(domSource, result);
        return writer.toString();
    }
}
