/*
 * Each test gets a new TestDatabase, builds one persistence on its utilities, then stores values
 * and reads them back through the same object. Together they cover replacement by key, removal, an
 * initialized flag that is false until initialize runs, and replacement of solutions by version.
 */
package com.alnono.roadmap.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.configuration.AOCustomWordingPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.solutions.PortfolioActiveObjectsSolutionPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSolutionPersistence;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Custom wordings, the configuration flag and calculated solutions, stored and read back.
 */
public class StoredSettingsTest {

    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
    }

    @Test
    public void customWordingsAreStoredReplacedAndRemoved() throws Exception {
        AOCustomWordingPersistence wordings = new AOCustomWordingPersistence(db.utils);

        wordings.store("epic", "Feature");
        wordings.store("story", "Task");
        // A second store under epic replaces Feature with Theme instead of adding an entry.
        wordings.store("epic", "Theme");
        assertEquals(ImmutableMap.of("epic", "Theme", "story", "Task"), wordings.getCustomWordings());

        wordings.remove("epic");
        wordings.remove("story");
        assertEquals(Collections.emptyMap(), wordings.getCustomWordings());
    }

    @Test
    public void configurationIsInitializedOnlyAfterInitialize() throws Exception {
        AOConfigurationPersistence configuration = new AOConfigurationPersistence(db.utils);

        assertFalse(configuration.isInitialized());
        configuration.initialize();
        assertTrue(configuration.isInitialized());
    }

    @Test
    public void onlyANewerSolutionReplacesTheStoredOne() throws Exception {
        PortfolioSolutionPersistence solutions = new PortfolioActiveObjectsSolutionPersistence(db.utils);

        // Version 2 is stored first, so the later store of version 1 must not replace it.
        solutions.store("7", solution(2));
        solutions.store("7", solution(1));

        // A null version returns whatever is stored for key 7.
        assertEquals(Long.valueOf(2), solutions.get("7", null).get().getVersion());
        solutions.store("7", solution(3));
        // After version 3 replaces version 2, a request with 3 finds it while one with 4 finds
        // nothing, and an unknown key gives an empty result too.
        assertEquals(Long.valueOf(3), solutions.get("7", 3L).get().getVersion());
        assertFalse(solutions.get("7", 4L).isPresent());
        assertFalse(solutions.get("8", null).isPresent());
    }

    /**
     * Builds a solution from JSON that sets only its version, such as {"version":2} for 2.
     */
    private static RestSchedulingSolution solution(long version) {
        return RestSchedulingSolutionGson.get().fromJson("{\"version\":" + version + "}", RestSchedulingSolution.class);
    }
}
