/*
 * Adds the three text fields of IDescribable to the id and version of BaseRestEntity. Each
 * subclass constructor picks the level that matches what it has: nothing (for JAXB), an id, an id
 * with texts, or a whole domain entity.
 */
package com.alnono.roadmap.common.rest.entities.common;

import com.alnono.roadmap.common.data.entities.common.IDescribable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A REST entity with a title, a description and details.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class BaseRestDescribable extends BaseRestEntity implements IDescribable {

    @XmlElement
    private String title;

    @XmlElement
    private String description;

    @XmlElement
    private String details;

    protected BaseRestDescribable() {
    }

    protected BaseRestDescribable(String id) {
        super(id);
    }

    /**
     * details is left null here, unlike in the entity-copying constructor, which fills all three
     * texts.
     */
    protected BaseRestDescribable(String id, String title, String description) {
        super(id);
        this.title = title;
        this.description = description;
    }

    /**
     * Copies the id and version through the superclass first, then the three texts. entity must
     * not be null, since its getters are called directly.
     */
    protected BaseRestDescribable(IDescribable entity) {
        super(entity);
        this.title = entity.getTitle();
        this.description = entity.getDescription();
        this.details = entity.getDetails();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDetails() {
        return details;
    }

    @Override
    public void setDetails(String details) {
        this.details = details;
    }
}
