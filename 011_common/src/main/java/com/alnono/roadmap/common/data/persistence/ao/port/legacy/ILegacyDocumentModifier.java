/*
 * An upgrade step: the threshold version below which it applies, and an in-place table edit.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy;

import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;

import java.util.List;

public interface ILegacyDocumentModifier {

    String isRelevantBeforeVersion();

    void modify(List<AOTableImportData> importData);
}
