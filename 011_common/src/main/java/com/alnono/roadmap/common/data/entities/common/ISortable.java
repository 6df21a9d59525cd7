package com.alnono.roadmap.common.data.entities.common;

/**
 * An entity ranked by its sort order within the range its order range identifier names.
 */
public interface ISortable {

    Long getSortOrder();

    void setSortOrder(Long sortOrder);

    String getOrderRangeIdentifier();

    void setOrderRangeIdentifier(String orderRangeIdentifier);
}
