/*
 * Step function over integer steps 0 to getBound(); reads past the bound give absent, and
 * addBetween and setAt report through their boolean whether the bound held.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

public interface IBoundedDiscreteStepFunction {

    Optional<Double> getAt(int x);

    boolean addBetween(int start, int end, double value);

    void multiply(double factor);

    boolean setAt(int x, double value);

    int getBound();

}
