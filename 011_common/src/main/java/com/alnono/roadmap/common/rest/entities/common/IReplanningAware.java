package com.alnono.roadmap.common.rest.entities.common;

/**
 * A REST entity that carries replanning data, which is left out unless it was asked for.
 */
public interface IReplanningAware {

    void nullifyReplanningData();
}
