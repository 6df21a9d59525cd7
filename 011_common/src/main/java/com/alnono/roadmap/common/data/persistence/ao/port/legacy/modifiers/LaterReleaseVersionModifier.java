/*
 * Applies to documents older than 1.8.0. It fills in a missing "version" column on release rows
 * and leaves rows that already have one unchanged.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.BaseLegacyDocumentModifier;

import java.util.List;
import java.util.Map;

/**
 * This modifier sets the entity version "0" on all releases that have no version.
 * <p>
 */
public class LaterReleaseVersionModifier extends BaseLegacyDocumentModifier {

    private static final Log LOGGER = Log.with(LaterReleaseVersionModifier.class);

    @Override
    public String isRelevantBeforeVersion() {
        // Compared against the document's model version by DocumentLegacyChecker; this modifier
        // runs only for documents older than this version.
        return "1.8.0";
    }

    @Override
    public void modify(List<AOTableImportData> importData) {

        AOTableImportData releaseData = getDataFor(AORelease.class, importData);

        // Does nothing when the document has no release table or that table has no rows.
        if (releaseData != null && releaseData.getRows() != null) {
            for (Map<String, String> release : releaseData.getRows()) {
                // Tests for the key, not the value, so a row whose "version" key is present keeps
                // it whatever its value.
                if (!release.containsKey("version")) {
                    LOGGER.info("Legacy import: Setting release entity version for '" + release.get("title") + "'");
                    release.put("version", "0");
                }
            }
        }
    }
}
