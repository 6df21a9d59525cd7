/*
 * Holds the single list of Active Objects entity classes that the persistence layer works with,
 * and returns it either as a List or as an array of the generic class type. getEntityTypes builds
 * a fresh mutable list on each call, so a caller can change its copy without affecting any other
 * caller. getEntityTypesAsArray calls getEntityTypes twice, once to size the array and once to
 * fill it. It then casts each raw RawEntity class to RawEntity<?> one element at a time.
 */
package com.alnono.roadmap.common.data.persistence.ao;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWording;
import com.alnono.roadmap.common.data.persistence.ao.entities.doorstop.AODoorStop;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtendable;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOStreamToTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.AOWorkItemToRes;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOSprint;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAvailability;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.AOPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.AOSolution;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AODependency;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;

import java.util.List;

import net.java.ao.RawEntity;

public class AOEntities {

    public AOEntities() {
    }

    /**
     * Returns 28 classes in a fixed order. A class that is not listed here is absent from both
     * this result and the array form, since the array is derived from this list.
     */
    public static List<Class<? extends RawEntity>> getEntityTypes() {
        // Lists.newArrayList returns a new mutable ArrayList in the listed order, so every call
        // sees the same sequence.
        return Lists.newArrayList(
                AODoorStop.class,
                AOConfiguration.class,
                AOEstimate.class,
                AOExtendable.class,
                AOExtensionLink.class,
                AOTheme.class,
                AOSkill.class,
                AOStage.class,
                AOAbility.class,
                AOPerson.class,
                AOTeam.class,
                AOResource.class,
                AOAvailability.class,
                AOPresence.class,
                AOAbsence.class,
                AOPlan.class,
                AOPlanConfiguration.class,
                AOStream.class,
                AORelease.class,
                AOWorkItem.class,
                AOReplanning.class,
                AODependency.class,
                AOPermission.class,
                AOWorkItemToRes.class,
                AOCustomWording.class,
                AOStreamToTeam.class,
                AOSprint.class,
                AOSolution.class);
    }

    public static Class<? extends RawEntity<?>>[] getEntityTypesAsArray() {
        // Java cannot create a generic array directly, so a raw Class array is allocated and
        // filled through unchecked casts. The size comes from one call and the contents from
        // another, and the two agree because the list contents are fixed.
        Class<? extends RawEntity<?>>[] entityTypes = new Class[getEntityTypes().size()];
        int i = 0;
        // The index i advances once per element, so with 28 classes it ends at 28, exactly the
        // array length.
        for (Class<? extends RawEntity> type : getEntityTypes()) {
            entityTypes[i++] = (Class<? extends RawEntity<?>>) type;
        }
        return entityTypes;
    }

}
