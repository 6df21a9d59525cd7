/*
 * Callback through which a long calculation reports progress; no progress value is passed.
 */
package com.alnono.calculation;

public interface CalculationProgressMonitor
{
    void setProgress();
}
