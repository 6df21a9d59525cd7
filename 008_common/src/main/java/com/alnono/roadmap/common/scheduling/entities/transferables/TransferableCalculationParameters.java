package com.alnono.roadmap.common.scheduling.entities.transferables;

/**
 * Bundles a calculation id, feature settings and a plan. The values are stored as given, without
 * null checks.
 */
public class TransferableCalculationParameters {

    private String calculationId;
    private TransferableFeatureSettings featureSettings;
    private TransferablePlan plan;

    public TransferableCalculationParameters(String calculationId, TransferableFeatureSettings featureSettings, TransferablePlan plan) {
        this.calculationId = calculationId;
        this.featureSettings = featureSettings;
        this.plan = plan;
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
}
