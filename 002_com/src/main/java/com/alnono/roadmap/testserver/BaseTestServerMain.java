package com.alnono.roadmap.testserver;

import com.atlassian.activeobjects.internal.EntityManagedActiveObjects;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessorImpl;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilitiesImpl;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.AOPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.AOEntities;
import com.alnono.roadmap.common.data.persistence.ao.common.ActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.servlet.PlanExportServlet;
import com.alnono.roadmap.jira.common.components.scheduling.JiraCalculationVitalityHandler;
import com.alnono.roadmap.testserver.context.NaturalContextResolver;
import com.sun.jersey.api.core.PackagesResourceConfig;
import com.sun.jersey.spi.spring.container.servlet.SpringServlet;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Serves the plan REST API on its own: Jetty with Jersey over a Spring context of the plan side and the
 * TestServer* extensions in place of the host, on an in-memory HSQLDB database.
 */
public abstract class BaseTestServerMain {

    /**
     * The port, when none is passed as the first argument.
     */
    public static final String PORT_PROPERTY = "testserver.port";

    // the calculation service of TestServerMainWithRemoteScheduling keeps off this port (it runs on 5000)
    private static final int DEFAULT_PORT = 8080;

    private static final String DATABASE_URL = "jdbc:hsqldb:mem:testserver";

    private final EntityManagedActiveObjects activeObjects;

    public BaseTestServerMain() throws PersistenceException {
        activeObjects = EntityManagedActiveObjects.forUrl(DATABASE_URL);
        try {
            activeObjects.getEntityManager().migrate(AOEntities.getEntityTypesAsArray());
        } catch (SQLException e) {
            throw new PersistenceException("The database schema could not be created.", e);
        }
    }

    /**
     * Starts the server on the port given as first argument, else on the port property, else on 8080.
     */
    public TestServer start(String... args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);

        // the static-style resources reach the extensions through the static Context
        Context.setExtensions(new ArrayList<IRoadmapExtension>());

        AnnotationConfigWebApplicationContext applicationContext = new AnnotationConfigWebApplicationContext() {
            @Override
            protected ClassPathBeanDefinitionScanner getClassPathBeanDefinitionScanner(DefaultListableBeanFactory beanFactory) {
                ClassPathBeanDefinitionScanner scanner = super.getClassPathBeanDefinitionScanner(beanFactory);
                // the mains build the database themselves: a scan must not build another one
                scanner.addExcludeFilter(new AssignableTypeFilter(BaseTestServerMain.class));
                return scanner;
            }
        };
        applicationContext.scan("com.alnono.roadmap.common", "com.alnono.roadmap.testserver");
        applicationContext.register(ActiveObjectsAccessorImpl.class, ActiveObjectsUtilitiesImpl.class, NaturalContextResolver.class,
                JiraCalculationVitalityHandler.class, DocumentLegacyChecker.class, DynamicValueHandlers.class);
        applicationContext.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
            @Override
            public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
                beanFactory.registerSingleton("activeObjects", activeObjects);
                beanFactory.registerSingleton("entityManager", activeObjects.getEntityManager());
            }
        });

        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addEventListener(new ContextLoaderListener(applicationContext));
        // the static-style resources reach the same persistence services through the static Context
        context.addEventListener(new ServletContextListener() {
            @Override
            public void contextInitialized(ServletContextEvent event) {
                Context.setPersistenceLayer(new AOPersistenceLayer(new ActiveObjectsAccessor(activeObjects, "db"),
                        applicationContext.getBean(PersistenceIndex.class)));
            }

            @Override
            public void contextDestroyed(ServletContextEvent event) {
            }
        });
        ServletHolder holder = new ServletHolder(new SpringServlet());
        // the static-style resources are no beans: Jersey finds them itself
        holder.setInitParameter(PackagesResourceConfig.PROPERTY_PACKAGES, "com.alnono.roadmap.common");
        holder.setInitOrder(1);
        context.addServlet(holder, "/*");
        // the plan XML download, where the plug-in descriptor puts it
        context.addServlet(PlanExportServlet.class, "/portfolio/export");

        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return new TestServer(server, applicationContext);
    }
}
