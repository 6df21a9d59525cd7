package com.alnono.roadmap.common.data.persistence.ao.port.legacy;

import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;

import java.util.List;

/**
 * Base of the modifiers of legacy import data.
 */
public abstract class BaseLegacyDocumentModifier implements ILegacyDocumentModifier {

    /**
     * The import data of the table, or null if the document has none.
     */
    protected AOTableImportData getDataFor(Class<?> aoTableClazz, List<AOTableImportData> importData) {
        for (AOTableImportData data : importData) {
            if (data.getAoTableClazz() == aoTableClazz) {
                return data;
            }
        }
        return null;
    }
}
