package com.alnono.roadmap.common.data.entities.workitems;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlForeignKeyRelation;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlName;

public interface IEstimate extends IIdentifiable {

    /**
     * Allowed values of targetType. The targetId must be empty for TYPE_TOTAL and a valid stage or
     * skill id for the other two.
     */
    String TYPE_TOTAL = "total";

    String TYPE_STAGE = "stage";

    String TYPE_SKILL = "skill";

    /**
     * Serialized under the XML name "value" rather than "estimate".
     */
    @XmlName("value")
    Double getEstimate();

    void setEstimate(Double estimate);

    Integer getCurrency();

    void setCurrency(Integer currency);

    /**
     * @return Type of the object for which this estimate is created. Supported values: 'total', 'stage' or 'skill'
     */
    String getTargetType();

    void setTargetType(String targetType);

    /**
     * @return The object id for which this estimate is added Must be empty in case of "Total" and a valid id for
     *         "Stage" or "Skill"
     */
    @XmlForeignKeyRelation(dependsOn = "targetType")
    Integer getTargetId();

    /**
     * targetId is read as a foreign key whose target entity depends on targetType, so changing one
     * without the other points the id at the wrong kind of entity.
     */
    void setTargetId(Integer targetId);

    /**
     * @return True if the estimate was added after one replanning process
     */
    Boolean getReplanning();

    void setReplanning(Boolean replanning);

    /**
     * @return Original estimate before any scaling
     */
    Boolean getOriginal();

    void setOriginal(Boolean original);

    /**
     * Get the {@link IWorkItem} this estimate belongs to.
     *
     * @return {@link IWorkItem}
     */
    IWorkItem getWorkItem();

    /**
     * Set the {@link IWorkItem} this estimate belongs to.
     *
     * @param workItem {@link IWorkItem}
     */
    void setWorkItem(IWorkItem workItem);

}
