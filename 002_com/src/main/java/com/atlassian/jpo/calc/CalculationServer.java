/*
 * Runs the calculation HTTP service on embedded Jetty, with a Spring context loaded from classpath
 * spring.xml and a Jersey SpringServlet serving every path with gzip request and response filters.
 * start builds and starts the server and registers a JVM shutdown hook that stops it. The hook and
 * start share a latch and a flag: the hook always counts the latch down and clears the flag if
 * stopping fails. When start joins, it waits for the hook after the server stops and turns a
 * timeout or a failed stop into a distinct process exit code.
 */
package com.atlassian.jpo.calc;

import com.sun.jersey.api.container.filter.GZIPContentEncodingFilter;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.spring.container.servlet.SpringServlet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.ContextLoaderListener;

public class CalculationServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(CalculationServer.class);

    // Shutdown did not finish within 1 minute
    private static final int EXIT_CODE_TIMEOUT = 3;
    // An exception has been thrown in the handler
    private static final int EXIT_CODE_EXCEPTION_IN_HANDLER = 1;
    // Startup failed due to an exception
    private static final int EXIT_CODE_STARTUP_FAILED = 2;

    /**
     * Null until start runs; stop checks for this.
     */
    private Server server;

    /**
     * With joinThread false this returns as soon as the server is up, and no latch wait or
     * exit-code handling happens; with true it blocks until the server stops.
     */
    public void start(final int port, final boolean joinThread) {

        server = new Server(port);
        LOGGER.info("Starting Portfolio calculation service on port {}", port);

        final CountDownLatch exitLatch = new CountDownLatch(1);
        // Starts true so a stop that throws nothing leaves the exit clean.
        final AtomicBoolean isCleanExit = new AtomicBoolean(true);

        try {
            final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

            context.setInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:spring.xml");
            context.addEventListener(new ContextLoaderListener());
            context.setContextPath("/");

            final SpringServlet springServlet = new SpringServlet();
            final ServletHolder holder = new ServletHolder(springServlet);
            holder.setInitParameter(ResourceConfig.PROPERTY_CONTAINER_REQUEST_FILTERS, GZIPContentEncodingFilter.class.getName());
            holder.setInitParameter(ResourceConfig.PROPERTY_CONTAINER_RESPONSE_FILTERS, GZIPContentEncodingFilter.class.getName());
            // A positive init order makes Jetty create the servlet at startup rather than on its
            // first request.
            holder.setInitOrder(1);
            context.addServlet(holder, "/*");

            server.setHandler(context);

            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        server.stop();
                    } catch (Exception e) {
                        LOGGER.error("Exception while stopping server", e);
                        isCleanExit.set(false);
                    } finally {
                        // Counted down in finally so start never waits the full minute just
                        // because server.stop threw.
                        exitLatch.countDown();
                    }
                }
            }));

            server.start();
            LOGGER.info("Server has been started on port {}.", port);
            if (joinThread) {
                // Returns only once the server has stopped, normally because the shutdown hook
                // stopped it.
                server.join();
            }
        } catch (Exception e) {
            LOGGER.error("Server startup failed", e);
            // Any failure in setup, start or join ends the JVM with code 2.
            System.exit(EXIT_CODE_STARTUP_FAILED);
        }

        if (joinThread) {
            try {
                // Up to one minute for the hook to finish; if it has not, exit code 3.
                if (!exitLatch.await(1, TimeUnit.MINUTES)) {
                    LOGGER.error("Timeout waiting for shutdown");
                    System.exit(EXIT_CODE_TIMEOUT);
                }
                if (!isCleanExit.get()) {
                    LOGGER.error("An exception occurred in the shutdown handler...");
                    System.exit(EXIT_CODE_EXCEPTION_IN_HANDLER);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops only this server; the shutdown hook registered by start stays registered.
     */
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }
}
