package com.alnono.roadmap.common.data.entities.common;

/**
 * An entity with a title, a short description and longer details.
 */
public interface IDescribable extends IIdentifiable {

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    String getDetails();

    void setDetails(String details);
}
