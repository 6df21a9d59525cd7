/*
 * Exports one plan as an indented XML string. A first batch of count queries sums the row counts
 * so that progress has a total. A second batch of queries, one per table, builds a table element
 * under a "roadmap" root. Both batches skip the same tables, and a single IdMapper and progress
 * object are shared by all table queries.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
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
	 * Tables in this list are never exported, whatever flags are passed.
	 */
	private static final List<Class<?>> excludedClazzes = Lists.<Class<?>>newArrayList(
			AOCustomWording.class
	);


	public static String export(String planId, PortProgress progress, boolean anonymise, boolean excludeLinks) throws ParserConfigurationException, TransformerException, SQLException, TranslationException {
		final Collection<IEntityPersistence<?>> persistences = Context.getPersistenceLayer().getAllEntityPersistences();

		final List<IQuery<Integer>> countQueries = Lists.newArrayList();
		for (IEntityPersistence persistence : persistences) {
			// && binds tighter than ||, so extension links are skipped only when excludeLinks is
			// set, and excluded classes are always skipped. This condition must match the one
			// below, or the progress total will not match the rows exported.
			if (excludeLinks && persistence.getDbInterfaceClass() == AOExtensionLink.class || excludedClazzes.contains(persistence.getDbInterfaceClass())) {
				continue;
			}
			countQueries.add(AOTableExporter.getRowCount(persistence, planId));
		}

		int totalRows = 0;
		// The count queries run together, and their results are added up to give progress its
		// total.
		for (Integer rowCount : handleInTransaction(countQueries)) {
			totalRows += rowCount;
		}
		progress.setTotal(totalRows);

		final IdMapper idMapper = new IdMapper();

		final DocumentBuilder docBuilder = XmlUtils.getDocumentBuilder();

        // root element
		final Document doc = docBuilder.newDocument();
        final Element rootElement = doc.createElement("roadmap");
		// The root element records the build number and the export time in epoch milliseconds.
		rootElement.setAttribute("version", MetaDataUtils.getBuildNumber());
		rootElement.setAttribute("timestamp", String.valueOf(System.currentTimeMillis()));
		doc.appendChild(rootElement);

		final List<IQuery<Element>> queries = Lists.newArrayList();

		// The order of this list becomes the order of the table elements in the XML.
		for (IEntityPersistence persistence : TableForeignKeySorter.getSortedPersistences(persistences)) {
			if (excludeLinks && persistence.getDbInterfaceClass() == AOExtensionLink.class || excludedClazzes.contains(persistence.getDbInterfaceClass())) {
				continue;
			}
			IQuery<Element> query = AOTableExporter.getQuery(planId, persistence, doc, idMapper, progress, anonymise);
			queries.add(query);
		}

		// The table elements are appended in the order that their queries come back.
		for (Element tableElement : handleInTransaction(queries)) {
			rootElement.appendChild(tableElement);
		}

		return getStringFromDocument(doc);
	}


	private static String getStringFromDocument(Document document) throws TransformerException {
		DOMSource domSource = new DOMSource(document);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		// Output is indented by two spaces through the Xalan-specific property, and the
		// declaration states UTF-8, while the text itself is collected in a StringWriter.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(domSource, result);
		return writer.toString();
	}
}
