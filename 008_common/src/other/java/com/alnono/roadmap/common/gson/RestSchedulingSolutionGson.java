/*
 * Supplies Gson instances that handle RestSchedulingAnnotation values as their registered
 * subtypes.
 */
package com.alnono.roadmap.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;

public class RestSchedulingSolutionGson {

    private static RuntimeTypeAdapterFactory<RestSchedulingAnnotation> schedulingAnnotationRuntimeTypeAdapterFactory;

    static {
        // The factory knows only the three subtypes registered here.
        schedulingAnnotationRuntimeTypeAdapterFactory = RuntimeTypeAdapterFactory.of(RestSchedulingAnnotation.class)
            .registerSubtype(RestMissingWorktypeAnnotation.class)
            .registerSubtype(RestMissingTeamWorktypeAnnotation.class)
            .registerSubtype(RestNotFullyScheduledAnnotation.class);
    }

    /**
     * This initializer depends on the static block above having run. Java runs static initializers
     * in textual order, so moving this field above the block would pass a null factory.
     */
    private static GsonBuilder BUILDER = new GsonBuilder().registerTypeAdapterFactory(schedulingAnnotationRuntimeTypeAdapterFactory);

    public static Gson get() {
        // Builds a new Gson on each call from the one shared builder.
        return BUILDER.create();
    }

}
