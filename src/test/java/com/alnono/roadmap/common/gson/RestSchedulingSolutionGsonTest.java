/*
 * Checks three things about the shared scheduling Gson. It writes a scheduling annotation's
 * runtime subtype under a "type" field and reads that subtype back. It refuses a label it does not
 * know. It writes an error state's exception labelled with the exception's class name.
 */
package com.alnono.roadmap.common.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAnnotation;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;
import com.alnono.roadmap.common.rest.exceptions.ServerInfoProvider;
import com.alnono.roadmap.common.scheduling.CalculationState;
import com.alnono.roadmap.common.rest.entities.scheduling.annotations.RestNotFullyScheduledAnnotation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RestSchedulingSolutionGsonTest {

    /**
     * Each test reads and writes through this one instance, so these tests cover whatever adapters
     * RestSchedulingSolutionGson.get() registers.
     */
    private final Gson gson = RestSchedulingSolutionGson.get();

    @Test
    public void annotationsKeepTheirSubtypeUnderTheTypeLabel() {
        List<RestSchedulingAnnotation> annotations = Arrays.asList(
                new RestNotFullyScheduledAnnotation("w1", "not-fully-scheduled", 2.0),
                new RestSchedulingAnnotation("w2", "dependencies-ignored"));

        // The TypeToken gives Gson the element type RestSchedulingAnnotation, which a raw List
        // class would lose to erasure.
        String json = gson.toJson(annotations, new TypeToken<List<RestSchedulingAnnotation>>() {}.getType());
        List<RestSchedulingAnnotation> read = gson.fromJson(json, new TypeToken<List<RestSchedulingAnnotation>>() {}.getType());

        // Annotations are labelled with the simple class name, not the qualified one.
        assertTrue(json.contains("\"type\":\"RestNotFullyScheduledAnnotation\""));
        assertEquals(RestNotFullyScheduledAnnotation.class, read.get(0).getClass());
        // The base type round-trips as itself, so the label also covers the plain class and not
        // only subclasses.
        assertEquals(RestSchedulingAnnotation.class, read.get(1).getClass());
    }

    @Test(expected = JsonParseException.class)
    public void unknownLabelIsRefused() {
        // "Other" matches no known annotation class, so reading must fail rather than fall back to
        // the base type.
        gson.fromJson("{\"type\":\"Other\",\"workitemId\":\"w1\"}", RestSchedulingAnnotation.class);
    }

    @Test
    public void errorStateWithExceptionIsWritten() {
        RestSolutionState state = new RestSolutionState(Optional.<ServerInfoProvider>absent(), 1L, CalculationState.ERROR,
                "calculation-timeout", new IllegalStateException("boom"));

        String json = gson.toJson(state);

        // Exceptions, unlike annotations, are labelled with the fully qualified class name.
        assertTrue(json.contains("\"type\":\"java.lang.IllegalStateException\""));
        // Reading back must still work when the written state carries an exception.
        assertEquals(CalculationState.ERROR, gson.fromJson(json, RestSolutionState.class).getState());
    }
}
