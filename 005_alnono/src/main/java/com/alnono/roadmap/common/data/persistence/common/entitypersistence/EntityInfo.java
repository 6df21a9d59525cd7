/*
 * Holds an entity's id and version together with the id and version of the plan it belongs to.
 * Impl is an immutable holder. The shared Guava function turns such records into plan ids, for
 * example inside a collection transform.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.google.common.base.Function;

/**
 * The version of an entity together with the id and version of the plan it belongs to.
 */
public interface EntityInfo {

    /**
     * Reads only getPlanId. A null element makes it throw a NullPointerException, and a null plan
     * id comes back as null.
     */
    Function<EntityInfo, String> TO_PLAN_ID_STRING_TRANSFORMATION = new Function<EntityInfo, String>() {
        @Override
        public String apply(EntityInfo entityInfo) {
            return entityInfo.getPlanId();
        }
    };

    String getEntityId();

    Long getEntityVersion();

    String getPlanId();

    Long getPlanVersion();

    /**
     * Its fields are final and set only in the constructor. Null ids or versions are accepted and
     * returned as given.
     */
    class Impl implements EntityInfo {

        private final String entityId;
        private final Long entityVersion;
        private final String planId;
        private final Long planVersion;

        public Impl(String entityId, Long entityVersion, String planId, Long planVersion) {
            this.entityId = entityId;
            this.entityVersion = entityVersion;
            this.planId = planId;
            this.planVersion = planVersion;
        }

        @Override
        public String getEntityId() {
            return entityId;
        }

        @Override
        public Long getEntityVersion() {
            return entityVersion;
        }

        @Override
        public String getPlanId() {
            return planId;
        }

        @Override
        public Long getPlanVersion() {
            return planVersion;
        }
    }
}
