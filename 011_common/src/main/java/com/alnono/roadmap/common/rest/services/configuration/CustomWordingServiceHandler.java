/*
 * Stores a term replacement under its key and removes one by key. Both answer no content on
 * success and bad request when a needed value is null, and both are marked for plugin
 * administrator access.
 */
package com.alnono.roadmap.common.rest.services.configuration;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioCustomWordingPersistence;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.configuration.RestCustomWording;

import javax.ws.rs.core.Response;

/**
 * Stores and removes the administrator's replacements of user interface terms.
 */
public interface CustomWordingServiceHandler {

    @AuthorizedPluginAdminAccess
    Response store(RestCustomWording wording) throws Exception;

    @AuthorizedPluginAdminAccess
    Response delete(String key) throws Exception;

    class Impl implements CustomWordingServiceHandler {

        private final PortfolioCustomWordingPersistence customWordingPersistence;

        public Impl(PortfolioCustomWordingPersistence customWordingPersistence) {
            this.customWordingPersistence = customWordingPersistence;
        }

        @Override
        public Response store(RestCustomWording wording) throws Exception {
            // Both key and value must be non-null; empty strings pass this check and go to the
            // persistence.
            if (wording.getWordKey() != null && wording.getWordValue() != null) {
                customWordingPersistence.store(wording.getWordKey(), wording.getWordValue());
                return ResponseBuilder.noContent();
            }
            return ResponseBuilder.badRequest();
        }

        @Override
        public Response delete(String key) throws Exception {
            // Only a null key is refused; a key with no stored wording still goes to remove and
            // answers no content.
            if (key == null) {
                return ResponseBuilder.badRequest();
            }
            customWordingPersistence.remove(key);
            return ResponseBuilder.noContent();
        }
    }
}
