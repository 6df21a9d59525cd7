/*
 * Contract for a float function on integer steps from 0 through an inclusive bound, updated in
 * place.
 */
package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;

/**
 * Bounds are inclusive.
 */
interface IBoundedDiscreteStepFunction {

    Optional<Float> getAt(int x);

    boolean addBetween(int start, int end, float value);

    void multiply(float factor);

    boolean setAt(int x, float value);

    int getBound();

}
