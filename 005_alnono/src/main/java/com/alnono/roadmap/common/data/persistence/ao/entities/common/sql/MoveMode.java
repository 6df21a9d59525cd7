package com.alnono.roadmap.common.data.persistence.ao.entities.common.sql;

/**
 * Where a ranked item goes relative to the anchor item: first in its range, right after or right before the
 * anchor.
 */
public enum MoveMode {
    TOP, AFTER, BEFORE
}
