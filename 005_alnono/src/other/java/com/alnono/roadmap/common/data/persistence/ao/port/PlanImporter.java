/*
 * Imports a plan from an XML document into the persistence layer in one transaction. importPlan
 * checks for the roadmap root and its version attribute, then parses each table collection.
 * Dynamic value handlers and the legacy checker adapt the data before inserts are built. The
 * inserts are generated in foreign key order with a shared IdMapper and run together. The two
 * static helpers only load the XML from the classpath and wrap the resulting plan id.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.AOPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlan;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlanImporter extends BaseTransactionalAOPersistenceSQL {

    public static IPlan createPlanFromResource(String title, String description, String accessMode,
            PlanTemplate template) throws Exception {
        // The template's toString names the XML file under /plans; the leading slash makes the
        // lookup relative to the classpath root.
        String resourcePath = String.format("/plans/%s.xml", template.toString());
        URL resource = PlanImporter.class.getResource(resourcePath);
        String xml = Resources.toString(resource, Charsets.UTF_8);

        String planId = importPlan(xml, accessMode, title, description, new PortProgress());
        return new SchedulingPlan(planId);
    }

    public static IPlan importPlanFromFile(String filePath) throws Exception {
        // Uses Guava's classpath lookup. With no access mode, title or description, the plan keeps
        // its stored values and no permission is added.
        URL resource = Resources.getResource(filePath);
        String xml = Resources.toString(resource, Charsets.UTF_8);
        String planId = importPlan(xml, null, null, null, new PortProgress());
        IPlan toReturn = new SchedulingPlan(planId);
        return toReturn;
    }

    public static String importPlan(String xml, String accessMode, String title, String description,
            PortProgress progress) throws Exception {
        DocumentBuilder docBuilder = XmlUtils.getDocumentBuilder();
        Document document = docBuilder.parse(IOUtils.toInputStream(xml, "UTF-8"));
        Element documentElement = document.getDocumentElement();

        if (!"roadmap".equals(documentElement.getTagName())) {
            throw TranslationException.noValidPlan();
        }

        if (!documentElement.hasAttribute("version")) {
            throw TranslationException.noValidPlan();
        }
        String version = documentElement.getAttribute("version");

        // Only direct children of the root whose tag ends in Collection are treated as tables.
        List<Element> tableElements = getTableElements(documentElement);
        List<AOTableImportData> importData = Lists.newArrayList();
        AOTableImportData planImportData = null;
        AOTableImportData permissionImportData = null;

        // Summed over every parsed table to set the progress total.
        int rowCount = 0;

        for (Element tableElement : tableElements) {
            AOTableImportData data = AOTableImporter.parseElement(tableElement);
            // If several tables map to the same class, the last one is kept.
            if (data.getAoTableClazz() == AOPlan.class) {
                planImportData = data;
            }

            if (data.getAoTableClazz() == AOPermission.class) {
                permissionImportData = data;
            }

            DynamicValueHandlers.applyTo(data);
            importData.add(data);
            rowCount += data.getRows().size();
        }

        // The plan table must be present with at least one row; its first row receives the title
        // and description overrides.
        if (planImportData == null || planImportData.getRows().isEmpty()) {
            throw TranslationException.noValidPlan();
        }
        Map<String, String> planRow = planImportData.getRows().get(0);

        if (title != null) {
            planRow.put("title", title);
        }

        if (description != null) {
            planRow.put("details", description);
        }

        // Permission rows from the document are never inserted. When no such table exists,
        // removing the null reference changes nothing.
        importData.remove(permissionImportData);

        progress.setTotal(rowCount);

        // Adapts the data to the document's version before any insert is built.
        DocumentLegacyChecker.adaptDocument(version, importData);

        // Shared by all tables, so that ids written by earlier tables can be mapped when later
        // rows reference them; the sort puts referenced tables first.
        IdMapper idMapper = new IdMapper();
        List<IInsert> inserts = Lists.newArrayList();

        for (AOTableImportData data : TableForeignKeySorter.getSortedTables(importData)) {
            inserts.addAll(AOTableImporter.getInsertsForTable(data, idMapper, progress));
        }

        // All inserts run together in one transaction.
        handleInsertsInTransaction(inserts);

        String planId = idMapper.getPlanId();

        // A permission for the current user is added only when an access mode other than all is
        // given.
        if (accessMode != null && !accessMode.equals("all")) {
            PermissionUtil.addPermissionForCurrentUserToPlan(planId);
        }

        return planId;
    }

    private final static List<Element> getTableElements(Element documentElement) {
        List<Element> retVal = Lists.newArrayList();

        NodeList tableNodes = documentElement.getChildNodes();

        for (int i = 0; i < tableNodes.getLength(); i++) {
            Node child = tableNodes.item(i);
            // Text and other non-element nodes, such as whitespace between tables, are skipped.
            if (child instanceof Element) {
                Element tableElement = (Element) tableNodes.item(i);
                if (tableElement.getTagName().endsWith("Collection")) {
                    retVal.add(tableElement);
                }
            }
        }

        return retVal;
    }

}
