/*
 * Builds Jira web resource transformers that tag each resource URL with the current user's locale
 * and then serve the resource content. The URL builder adds a "locale" query parameter. The
 * resource transformer reads that same parameter back from the query and hands it to a wrapper
 * around the next resource in the chain. The parameter name "locale" is the contract between the
 * two halves.
 */
package com.alnono.plugins.jira.transformation;

import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.servlet.DownloadableResource;
import com.atlassian.plugin.webresource.QueryParams;
import com.atlassian.plugin.webresource.transformer.CharSequenceDownloadableResource;
import com.atlassian.plugin.webresource.transformer.TransformableResource;
import com.atlassian.plugin.webresource.transformer.TransformerParameters;
import com.atlassian.plugin.webresource.transformer.TransformerUrlBuilder;
import com.atlassian.plugin.webresource.transformer.UrlReadingWebResourceTransformer;
import com.atlassian.plugin.webresource.transformer.WebResourceTransformerFactory;
import com.atlassian.plugin.webresource.url.UrlBuilder;

import java.util.Locale;

public class FooTransformer implements WebResourceTransformerFactory {

    private final LocaleManager localeManager;
    private final JiraAuthenticationContext authenticationContext;


    public FooTransformer(LocaleManager localeManager, JiraAuthenticationContext authenticationContext) {
        this.localeManager = localeManager;
        this.authenticationContext = authenticationContext;
    }

    @Override
    public TransformerUrlBuilder makeUrlBuilder(TransformerParameters transformerParameters) {
        // The user is read once, when the URL builder is made, and the locale lookup in addToUrl
        // later runs for that captured user.
        final ApplicationUser applicationUser = authenticationContext.getUser();

        return new TransformerUrlBuilder() {
            @Override
            public void addToUrl(UrlBuilder urlBuilder) {
                Locale locale = localeManager.getLocaleFor(applicationUser);
                // When no locale is found, no parameter is added and the URL carries no locale.
                if (locale != null) {
                    // Locale.toString gives forms such as "en_US" for English in the United
                    // States, so resources for different locales get different URLs.
                    urlBuilder.addToQueryString("locale", locale.toString());
                }
            }
        };
    }

    @Override
    public UrlReadingWebResourceTransformer makeResourceTransformer(TransformerParameters transformerParameters) {
        return new UrlReadingWebResourceTransformer() {
            @Override
            public DownloadableResource transform(final TransformableResource transformableResource, QueryParams params) {
                // nextResource() supplies the resource produced further down the chain, and this
                // wrapper sits on top of it.
                return new FooTransformedResource(transformableResource.nextResource(), params.get("locale"));
            }
        };
    }

    /**
     * Resource representing a download of the original content.
     */
    private class FooTransformedResource extends CharSequenceDownloadableResource {

        private final String locale;

        public FooTransformedResource(DownloadableResource originalResource, String locale) {
            super(originalResource);
            this.locale = locale;
        }

        @Override
        protected CharSequence transform(CharSequence originalContent) {
            // Content passes through untouched, so the download body is the original resource's
            // text.
            return originalContent;
        }
    }


}
