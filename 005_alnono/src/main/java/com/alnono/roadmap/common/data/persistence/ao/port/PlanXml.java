package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * An exported plan waiting to be downloaded: its id, its name and the XML.
 */
public class PlanXml {

	private final String planId;
	private final String planName;
	private final String planXml;

	public PlanXml(String planId, String planName, String planXml) {
		this.planId = planId;
		this.planName = planName;
		this.planXml = planXml;
	}

	public String getPlanId() {
		return planId;
	}

	public String getPlanName() {
		return planName;
	}

	public String getPlanXml() {
		return planXml;
	}
}
