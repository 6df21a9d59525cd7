/*
 * Applies to documents older than 1.2.0, where releases hang directly off the plan. It switches
 * off the plan's instreammode and appends a stream table holding a single stream with id "1" owned
 * by that plan. It then moves every release from the plan onto that stream and assigns every work
 * item to it.
 */
package com.alnono.roadmap.common.data.persistence.ao.port.legacy.modifiers;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.AOTableImportData;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.BaseLegacyDocumentModifier;

import java.util.List;
import java.util.Map;

/**
 * This modifier adds a default stream to the plan and assigns all releases and work items to it.
 * <p>
 */
public class ReleaseStreamLegacyModifier extends BaseLegacyDocumentModifier {

    @Override
    public String isRelevantBeforeVersion() {
        return "1.2.0";
    }

    @Override
    public void modify(List<AOTableImportData> importData) {
        AOTableImportData planData = getDataFor(AOPlan.class, importData);

        // Only the first plan row is read; the new stream and its order range are tied to this
        // plan's id.
        Map<String, String> plan = planData.getRows().get(0);

        String planId = plan.get("id");
        plan.put("instreammode", "false");

        // add global default stream
        AOTableImportData streamData = new AOTableImportData(AOStream.class, "streamCollection");

        Map<String, String> defaultStreamRow = Maps.newHashMap();
        defaultStreamRow.put("aoplan", planId);
        // Fixed id "1", which releases and work items below reference through aostream.
        defaultStreamRow.put("id", "1");
        // The order range is derived from the plan id; a plan with id "7" gives "plan-7".
        defaultStreamRow.put("orderrangeidentifier", "plan-" + planId);
        defaultStreamRow.put("title", "Default Stream");
        defaultStreamRow.put("color", "#3b7fc4");
        defaultStreamRow.put("shortname", "D");

        streamData.addRow(defaultStreamRow);
        // Appended to importData so the new stream table is imported together with the existing
        // tables.
        importData.add(streamData);

        // add all release entities to default stream
        AOTableImportData releaseData = getDataFor(AORelease.class, importData);

        for (Map<String, String> release : releaseData.getRows()) {
            // The plan link is dropped because the release now reaches its plan through stream 1,
            // which carries aoplan.
            release.remove("aoplan");
            release.put("aostream", "1");
            // Matches the fixed stream id, in the same pattern that the stream uses for its plan.
            release.put("orderrangeidentifier", "stream-1");
        }

        // move all work items to default stream
        AOTableImportData workItemData = getDataFor(AOWorkItem.class, importData);

        for (Map<String, String> workItem : workItemData.getRows()) {
            workItem.put("aostream", "1");
        }
    }
}
