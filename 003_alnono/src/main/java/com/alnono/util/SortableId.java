package com.alnono.util;

import com.alnono.roadmap.scheduling.data.ISortable;

/**
 * An ID together with the key by which its owners are put in order.
 */
public interface SortableId
extends IIdentifiable, ISortable
{
}
