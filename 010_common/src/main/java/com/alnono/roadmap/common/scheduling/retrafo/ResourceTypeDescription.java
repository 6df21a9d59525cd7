package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.scheduling.data.work.IResourceType;

import javax.annotation.concurrent.Immutable;

/**
 * Names a resource type of the problem in a solution: the id of its skill, or of its stage when
 * the type was generated for a stage without skills.
 */
@Immutable
class ResourceTypeDescription implements IResourceTypeDescription {

    private final String id;
    private final boolean generated;

    ResourceTypeDescription(IResourceType resourceType) {
        this.generated = resourceType.isGenerated().or(false);
        this.id = generated ? resourceType.getStageId() : resourceType.getId();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isGenerated() {
        return generated;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceTypeDescription)) {
            return false;
        }
        ResourceTypeDescription other = (ResourceTypeDescription) obj;
        return generated == other.generated && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + (generated ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ResourceTypeDescription [id=" + id + ", generated=" + generated + "]";
    }
}
