package com.alnono.util.function;

import javax.annotation.concurrent.Immutable;

/**
 * This marker indicates that the implementation of {@link IDiscreteStepFunction} is immutable (thread safe).
 */
@Immutable
public interface IImmutableDiscreteStepFunction extends IDiscreteStepFunction {

}
