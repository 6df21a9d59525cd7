package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.utils.JPOVersion;

/**
 * Bundles a calculation id, feature settings, a plan and the version of the client that sends them. The values are stored as given, without
 * null checks.
 */
public class TransferableCalculationParameters {

    private String calculationId;
    private TransferableFeatureSettings featureSettings;
    private TransferablePlan plan;
    private JPOVersion clientVersion;

    public TransferableCalculationParameters(String calculationId, TransferableFeatureSettings featureSettings, TransferablePlan plan, JPOVersion clientVersion) {
        this.calculationId = calculationId;
        this.featureSettings = featureSettings;
        this.plan = plan;
        this.clientVersion = clientVersion;
    }

    public String getCalculationId() {
        return calculationId;
    }

    public TransferableFeatureSettings getFeatureSettings() {
        return featureSettings;
    }

    public TransferablePlan getPlan() {
        return plan;
    }

    public JPOVersion getClientVersion() {
        return clientVersion;
    }
}
