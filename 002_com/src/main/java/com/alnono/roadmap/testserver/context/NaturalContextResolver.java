/*
 * Gives Jersey one JAXB context, set to natural JSON notation and built once from the classes
 * listed by RestEntities. getContext returns it only for a listed class. For every other type it
 * returns null, which under JAX-RS means this resolver offers no context for that type.
 */
package com.alnono.roadmap.testserver.context;

import com.alnono.roadmap.common.rest.entities.RestEntities;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.api.json.JSONJAXBContext;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;
import javax.xml.bind.JAXBContext;

@Provider
public class NaturalContextResolver implements ContextResolver<JAXBContext> {
    private final JAXBContext context;

    public NaturalContextResolver() throws Exception {
        JSONConfiguration jcf = JSONConfiguration.natural().build();
        context = new JSONJAXBContext(jcf, RestEntities.getEntityTypes().toArray(new Class[RestEntities.getEntityTypes().size()]));
    }

    @Override
    public JAXBContext getContext(Class<?> objectType) {
        return (RestEntities.getEntityTypes().contains(objectType)) ? context : null;
    }
}
