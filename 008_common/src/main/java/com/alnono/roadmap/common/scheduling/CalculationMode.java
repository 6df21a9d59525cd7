package com.alnono.roadmap.common.scheduling;

/**
 * Where a calculation runs: in the plug-in, remotely, or in the calculation service.
 */
public enum CalculationMode {
	Local, Remote, Micros
}
