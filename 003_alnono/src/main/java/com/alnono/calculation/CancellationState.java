/*
 * Lets a running calculation poll whether it should stop early.
 */
package com.alnono.calculation;

public interface CancellationState
{
    boolean isCancelled();
}
