/*
 * Builds Gson instances that can write and read RestSchedulingSolution JSON whose annotation
 * values are declared as the RestSchedulingAnnotation base type. It does this by registering four
 * concrete annotation classes on a runtime type adapter factory installed in one shared builder.
 */
package com.alnono.roadmap.common.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingTeamWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestMissingWorktypeAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestPlanningHorizonAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;

public class RestSchedulingSolutionGson {

    /**
     * A new annotation class must also be registered here to be handled through the
     * RestSchedulingAnnotation base type.
     */
    private static RuntimeTypeAdapterFactory<RestSchedulingAnnotation> schedulingAnnotationRuntimeTypeAdapterFactory = RuntimeTypeAdapterFactory
            .of(RestSchedulingAnnotation.class).
                    registerSubtype(RestMissingWorktypeAnnotation.class).
                    registerSubtype(RestMissingTeamWorktypeAnnotation.class).
                    registerSubtype(RestNotFullyScheduledAnnotation.class).
                    registerSubtype(RestPlanningHorizonAnnotation.class);

    private static GsonBuilder BUILDER = new GsonBuilder().registerTypeAdapterFactory(schedulingAnnotationRuntimeTypeAdapterFactory);


    /**
     * Each call creates a fresh Gson from the shared static builder; SolutionSQL fetches one for
     * every read and every write.
     */
    public static Gson get() {
        return BUILDER.create();
    }
}
