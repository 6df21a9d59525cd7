/*
 * Adapts imported table data from older export model versions by running each registered legacy
 * modifier whose cutoff version the document's version is older than. Master builds are imported
 * unchanged with a warning, since their model version cannot be compared.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.ExportModelVersion;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers.ReleaseStreamLegacyModifier;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocumentLegacyChecker
{

    private static final Logger LOGGER = LoggerFactory.getLogger(DocumentLegacyChecker.class);

    /**
     * The modifiers applied, in this order, to imports from older model versions.
     */
    private static final List<ILegacyDocumentModifier> modifiers =
            Lists.newArrayList(new ReleaseStreamLegacyModifier()
                               );

    /**
     * Changes importData in place through the modifiers, applied in list order.
     */
    public static void adaptDocument ( String version, List<AOTableImportData> importData )
    {
        ExportModelVersion modelVersion = new ExportModelVersion(version);

        // The early return skips every modifier, so master-build documents get no adaptation at
        // all.
        if (modelVersion.isMasterBuild())
        {
            LOGGER.warn("Importing master version '" + version + "' as-is, as the actual model version cannot be determined.");
            return;
        }

        for ( ILegacyDocumentModifier modifier : modifiers )
        {
            if (modelVersion.isOlderThan(modifier.isRelevantBeforeVersion()))
            {
                LOGGER.info(String.format("Applying '%s' to legacy version import XML (%s < %s).",modifier.getClass().getSimpleName(),version, modifier.isRelevantBeforeVersion()));
                modifier.modify(importData);
            }
        }
    }

}
