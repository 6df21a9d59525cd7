/*
 * Upgrades an imported document from an older export model version by running, in list order,
 * every registered modifier whose threshold version is newer than the document's version. The
 * modifiers edit the import tables in place, so each one sees the changes made by those before it.
 * Master builds are imported unchanged, because their model version cannot be determined.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.ExportModelVersion;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers.LaterReleaseVersionModifier;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers.ReleaseStreamLegacyModifier;

import java.util.List;

public class DocumentLegacyChecker {

    private static final Log LOGGER = Log.with(DocumentLegacyChecker.class);

    private static final List<ILegacyDocumentModifier> modifiers = Lists.newArrayList(new ReleaseStreamLegacyModifier(), new LaterReleaseVersionModifier());

    public static void adaptDocument(String version, List<AOTableImportData> importData) {

        ExportModelVersion modelVersion = new ExportModelVersion(version);

        // Returns before any modifier runs, so a master-build export gets none of the legacy
        // conversions.
        if (modelVersion.isMasterBuild()) {
            LOGGER.warn("Importing master version '" + version + "' as-is, as the actual model version cannot be determined.");
            return;
        }

        for (ILegacyDocumentModifier modifier : modifiers) {
            // With thresholds 1.2.0 and 1.8.0, a document older than both gets both modifiers, and
            // one between them gets only the 1.8.0 one.
            if (modelVersion.isOlderThan(modifier.isRelevantBeforeVersion())) {
                LOGGER.info(String.format("Applying '%s' to legacy version import XML (%s < %s).", modifier.getClass().getSimpleName(), version, modifier.isRelevantBeforeVersion()));
                modifier.modify(importData);
            }
        }
    }
}
