/*
 * Starts a calculation service on port 5000 inside this JVM, then starts the test server set to
 * send scheduling to that service over HTTP. The properties are set before start(args).
 * TestServerFeatureExtension reads LOCAL_CALCULATION from system properties, so it reports false
 * for it. The empty loop then keeps main from returning until isRunning() turns false.
 */
package com.alnono.roadmap.testserver;

import com.atlassian.jpo.calc.Main;
import com.atlassian.jpo.calc.Main5000;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.scheduling.remote.MicrosLocation;
import com.alnono.roadmap.jira.common.components.extension.features.Features;

import org.springframework.stereotype.Component;

@Component
public class TestServerMainWithRemoteScheduling extends BaseTestServerMain {
    private static final int MICROS_PORT = 5000;

    public TestServerMainWithRemoteScheduling() throws PersistenceException {
        super();
    }

    public static void main(String... args) throws Exception {
        Main5000.setLocalAWSSystemProperties();
        Main.start(MICROS_PORT, false);
        System.setProperty(Features.LOCAL_CALCULATION.getKey(), "false"); //we make sure not to use the local scheduler
        final String servicePath = "http://localhost:" + MICROS_PORT + "/calculate";
        System.setProperty(MicrosLocation.PROPERTY, servicePath);
        TestServer server = new TestServerMainWithRemoteScheduling().start(args);

        //noinspection StatementWithEmptyBody
        while (server.isRunning()) {

        }
    }
}
