/*
 * Adds a sort order and placement hints to BaseRestEntity. sortOrder, insertAfter and insertBefore
 * travel as XML, while the server alone sets the range field.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.entities.common.ISortable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A REST entity with a place in a ranked list.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class BaseRestRankable extends BaseRestEntity implements ISortable, IRankable {

    @XmlElement
    private Long sortOrder;

    /**
     * insertAfter and insertBefore have getters but no setters, so only unmarshalling fills them;
     * the entity-copying constructor leaves both null.
     */
    @XmlElement
    private String insertAfter;

    @XmlElement
    private String insertBefore;

    /**
     * Not an XmlElement: the server sets the range a sort order counts in.
     */
    private String orderRangeIdentifier;

    protected BaseRestRankable() {
    }

    protected BaseRestRankable(String id) {
        super(id);
    }

    /**
     * The intersection bound lets this constructor take any entity that is both identifiable and
     * sortable. It copies the id and version through the superclass, then sortOrder.
     */
    protected <T extends IIdentifiable & ISortable> BaseRestRankable(T entity) {
        super(entity);
        this.sortOrder = entity.getSortOrder();
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * This value is never written out as XML, so it is lost in each round trip to a client and
     * must be set again on the server.
     */
    @Override
    public String getOrderRangeIdentifier() {
        return orderRangeIdentifier;
    }

    @Override
    public void setOrderRangeIdentifier(String orderRangeIdentifier) {
        this.orderRangeIdentifier = orderRangeIdentifier;
    }

    @Override
    public String getInsertAfter() {
        return insertAfter;
    }

    @Override
    public String getInsertBefore() {
        return insertBefore;
    }
}
