package com.alnono.roadmap.testserver;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.springframework.context.ApplicationContext;

/**
 * A started test server: the Jetty server and the Spring context of the plan REST API it serves.
 */
public class TestServer {

    private final Server server;
    private final ApplicationContext applicationContext;

    TestServer(Server server, ApplicationContext applicationContext) {
        this.server = server;
        this.applicationContext = applicationContext;
    }

    /**
     * True from the start until the server has been stopped.
     */
    public boolean isRunning() {
        return server.isRunning();
    }

    /**
     * The port the server listens on (the one chosen when it was started on port 0).
     */
    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /**
     * A bean of the server's context, e.g. the TestServerJiraMockComponent whose mocks a test stubs.
     */
    public <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }

    /**
     * Stops the server; the Spring context closes with it.
     */
    public void stop() throws Exception {
        server.stop();
    }
}
