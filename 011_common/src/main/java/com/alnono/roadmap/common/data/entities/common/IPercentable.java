package com.alnono.roadmap.common.data.entities.common;

/**
 * Something that takes a share (0..1) of its parent; null when no share is set.
 */
public interface IPercentable {

    Double getPercentage();

    void setPercentage(Double percentage);
}
