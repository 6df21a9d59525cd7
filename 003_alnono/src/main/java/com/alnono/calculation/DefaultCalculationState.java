/*
 * Reports cancellation when the calling thread is interrupted, leaving its interrupt flag set, and
 * ignores progress reports.
 */
package com.alnono.calculation;

public class DefaultCalculationState implements CalculationState
{

    @Override
    public boolean isCancelled()
    {
        return Thread.currentThread().isInterrupted();
    }

    @Override
    public void setProgress()
    {
    }
}
