/*
 * Combines cancellation polling and progress reporting into one handle passed to calculations.
 */
package com.alnono.calculation;

public interface CalculationState extends CancellationState, CalculationProgressMonitor
{
}
