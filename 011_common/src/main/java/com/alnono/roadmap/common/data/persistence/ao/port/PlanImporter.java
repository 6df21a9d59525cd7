/*
 * Recreates a plan from an XML export. The XML is parsed and each table collection is turned into
 * row data. The plan's title, description and planning unit may be overridden, permission rows are
 * dropped, and legacy adaptations run for the document's version. Inserts for all tables are then
 * built and run in one transaction, and an IdMapper shared by every table supplies the new plan
 * id. The two loading helpers read XML from the class path and turn that id into a scheduling plan
 * through the factory.
 */
package com.alnono.roadmap.common.data.persistence.ao.port;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Resources;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.AOPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports from an old (previously exported) Roadmap plan containing all data
 * elements of that plan.
 * 
 */
public class PlanImporter extends BaseTransactionalAOPersistenceSQL {

    private static final Log LOGGER = Log.with(PlanImporter.class);

    private final PersistenceIndex index;

    private final ActiveObjectsUtilities activeObjectsUtilities;

    private final SchedulingPlanFactory schedulingPlanFactory;

    private final PortfolioPermissionPersistence permissionPersistence;

    public PlanImporter(PersistenceIndex index, ActiveObjectsUtilities activeObjectsUtilities,
            SchedulingPlanFactory schedulingPlanFactory, PortfolioPermissionPersistence permissionPersistence) {
        super(activeObjectsUtilities);
        this.index = index;
        this.activeObjectsUtilities = activeObjectsUtilities;
        this.schedulingPlanFactory = schedulingPlanFactory;
        this.permissionPersistence = permissionPersistence;
    }

    /**
     * Imports a plan from the template's resource in the resources folder.
     */
    public FullContentSchedulingPlan createPlanFromResource(@Nullable String title, @Nullable String description,
            @Nullable String planningUnit, String accessMode, @Nullable String userId, PlanTemplate template)
            throws Exception {
        // Templates resolve to /plans/<template>.xml on the class path, using the template's
        // toString value.
        String resourcePath = String.format("/plans/%s.xml", template.toString());
        URL resource = PlanImporter.class.getResource(resourcePath);

        String xml = Resources.toString(resource, Charsets.UTF_8);
        String planId = importPlan(xml, accessMode, title, description, planningUnit, userId, new PortProgress());
        return schedulingPlanFactory.create(planId);
    }

    /**
     * Imports a plan from a path.
     * 
     * @param filePath
     *            the path of the file
     * @return the imported plan
     * @throws Exception
     *             if something goes wrong
     */
    public FullContentSchedulingPlan importPlanFromFile(String filePath) throws Exception {
        // Resolves filePath as a class-path resource through Guava, not the file system. Title,
        // description, planning unit, access mode and user are all null, so the exported values
        // are kept and no permissions are created.
        URL resource = Resources.getResource(filePath);
        String xml = Resources.toString(resource, Charsets.UTF_8);
        String planId = importPlan(xml, null, null, null, null, null, new PortProgress());
        return schedulingPlanFactory.create(planId);
    }

    /**
     * Returns the id of the newly inserted plan. A null title, description or planningUnit keeps
     * the exported value. accessMode and userId only decide whether extra permissions are written
     * at the end.
     */
    public String importPlan(String xml, String accessMode, @Nullable String title, @Nullable String description,
            @Nullable String planningUnit, @Nullable String userId, PortProgress progress) throws Exception {
        DocumentBuilder docBuilder = XmlUtils.getDocumentBuilder();
        Document document = docBuilder.parse(IOUtils.toInputStream(xml, "UTF-8"));
        Element documentElement = document.getDocumentElement();

        // The root must be a roadmap element with a version attribute, or noValidPlan is thrown
        // before any table is parsed or written.
        if (!"roadmap".equals(documentElement.getTagName())) {
            throw TranslationException.noValidPlan();
        }

        if (!documentElement.hasAttribute("version")) {
            throw TranslationException.noValidPlan();
        }

        String version = documentElement.getAttribute("version");

        List<Element> tableElements = getTableElements(documentElement);

        List<AOTableImportData> importData = Lists.newArrayList();

        AOTableImportData planImportData = null;
        AOTableImportData permissionImportData = null;
        AOTableImportData planConfigurationImportData = null;

        // first parsing
        AOTableImporter aoTableImporter = new AOTableImporter(activeObjectsUtilities);
        int rowCount = 0;
        for (Element tableElement : tableElements) {
            AOTableImportData data = aoTableImporter.parseElement(tableElement);

            // The plan, permission and plan-configuration tables are remembered for the later
            // overrides and removal. If a type appears more than once, the last one wins.
            if (data.getAoTableClazz() == AOPlan.class) {
                planImportData = data;
            }

            if (data.getAoTableClazz() == AOPermission.class) {
                permissionImportData = data;
            }

            if (data.getAoTableClazz() == AOPlanConfiguration.class) {
                planConfigurationImportData = data;
            }

            // apply dynamic value handlers
            DynamicValueHandlers.applyTo(data);

            importData.add(data);
            // Rows are counted here, before the permission table is removed, so the progress total
            // includes permission rows.
            rowCount += data.getRows().size();
        }

        // overwrite plan data
        if (planImportData == null || planImportData.getRows().isEmpty()) {
            throw TranslationException.noValidPlan();
        }
        // Only the first plan row is overridden, and the raw cast lets its values be replaced with
        // strings.
        Map<String, String> planRow = (Map) planImportData.getRows().get(0);
        if (title != null) {
            planRow.put("title", title);
        }

        if (description != null) {
            planRow.put("details", description);
        }

        // The configuration's first row takes the planning unit, and choosing story points also
        // switches the progress tracker type to story points.
        Map<String, String> planConfigurationRow = (Map) planConfigurationImportData.getRows().get(0);
        if (planningUnit != null) {
            planConfigurationRow.put("planningunit", planningUnit);
            if (PlanningUnit.STORY_POINTS.toString().equals(planningUnit)) {
                planConfigurationRow.put("aoprogresstrackertype", TrackerType.StoryPoints.toString());
            }
        }

        // ignore permissions
        importData.remove(permissionImportData);

        // setting total of available rows
        progress.setTotal(rowCount);

        // perform legacy import checks for old plan versions
        DocumentLegacyChecker.adaptDocument(version, importData);

        // Tables are visited in the order TableForeignKeySorter returns, after legacy adaptation.
        // One IdMapper serves every table, and all inserts are collected before any of them runs.
        IdMapper idMapper = new IdMapper(index);
        List<IInsert> inserts = Lists.newArrayList();
        for (AOTableImportData data : TableForeignKeySorter.getSortedTables(importData)) {
            inserts.addAll(aoTableImporter.getInsertsForTable(data, idMapper, progress, index));
        }

        // persist inserts
        handleInsertsInTransaction(inserts);

        // Read only after handleInsertsInTransaction, so the plan rows have been handled before
        // permissions refer to the id.
        String planId = idMapper.getPlanId();

        // create permissions
        if (accessMode != null && !"all".equals(accessMode) && userId != null) {
            // Reached only when accessMode is given and is not "all" and userId is set. The user
            // then gets both an editor and a viewer permission on the new plan.
            RestPermission editPermission = RestPermission.createPlanEditorUserPermission(planId, userId);
            permissionPersistence.persistCached(editPermission);
            RestPermission viewPermission = RestPermission.createPlanViewerUserPermission(planId, userId);
            permissionPersistence.persistCached(viewPermission);
        }

        LOGGER.info("imported plan with ID: {}", planId);
        return planId;
    }

    /**
     * Only direct children are checked: text, comments and other non-element nodes are skipped,
     * and nested elements are not searched.
     */
    private static final List<Element> getTableElements(Element documentElement) {
        List<Element> retVal = Lists.newArrayList();

        NodeList tableNodes = documentElement.getChildNodes();
        for (int i = 0; i < tableNodes.getLength(); i++) {
            Node child = tableNodes.item(i);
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
