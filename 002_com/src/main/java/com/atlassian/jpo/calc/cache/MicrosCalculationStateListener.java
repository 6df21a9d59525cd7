/*
 * Callback that a calculation state invokes once its data is removed.
 */
package com.atlassian.jpo.calc.cache;

public interface MicrosCalculationStateListener
{
    void removed();
}
