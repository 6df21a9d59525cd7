/*
 * Supplies a legacy-document modifier that adds one import entry, binding the document's
 * "sprintCollection" to the sprint entity, and reports the version before which it applies.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers;

import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.BaseLegacyDocumentModifier;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Adds the sprint collection of legacy documents to the import data.
 */
@Component
public class SprintLegacyModifier extends BaseLegacyDocumentModifier {

    @Override
    public String isRelevantBeforeVersion() {
        return "1.8.8";
    }

    @Override
    public void modify(List<AOTableImportData> importData) {
        AOTableImportData sprintData = new AOTableImportData(AOSprint.class, "sprintCollection");
        // Appends rather than replaces, so entries already in the list stay; the list passed in
        // must therefore be mutable.
        importData.add(sprintData);
    }
}
