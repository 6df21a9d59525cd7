/*
 * Adds the current user's locale to the URLs of Jira web resources and hands it back to the
 * resource wrapper when the resource is served. makeUrlBuilder writes the locale into the query
 * string under the key "locale". makeResourceTransformer reads the same key from the request's
 * query parameters and passes it into FooTransformedResource, which wraps the next resource in the
 * chain. The two methods agree only through that key name, so renaming it in one place breaks the
 * hand-off.
 */
package com.alnono.plugins.jira.resources.transformation;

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

public class FooTransformer implements WebResourceTransformerFactory
{
    private final LocaleManager localeManager;
    private final JiraAuthenticationContext authenticationContext;
    
    // Our transformer must sublcass CharSequenceDownloadableResource which allow to
    // handle easily the content of the resource
    private class FooTransformedResource extends CharSequenceDownloadableResource
    {
        /**
         * Holds the locale text read back from the query string, in the form Locale.toString()
         * wrote it, e.g. "en_US".
         */
        private final String locale;

        public FooTransformedResource(DownloadableResource originalResource, String aLocale)
        {
            // The superclass wraps the original resource and passes its content through transform
            // when the resource is served.
            super(originalResource);
            this.locale = aLocale;
        }

        /*
         * The 'transform' method is responsible of the content transformation of the CharSequence
         * corresponding to the resource.
         * @see com.atlassian.plugin.webresource.transformer.CharSequenceDownloadableResource#transform(java.lang.CharSequence)
         */
        @Override
        protected CharSequence transform(CharSequence originalContent)
        {
            return originalContent;
        }
    }

    public FooTransformer(final LocaleManager aLocalManager, final JiraAuthenticationContext anAuthenticationContext)
    {
        this.localeManager = aLocalManager;
        this.authenticationContext = anAuthenticationContext;
    }

    @Override
    public TransformerUrlBuilder makeUrlBuilder(TransformerParameters params)
    {
        // The user is read once, when the URL builder is made, and the anonymous builder below
        // keeps that user for every later addToUrl call.
        final ApplicationUser applicationUser = this.authenticationContext.getUser();
        return new TransformerUrlBuilder()
        {
            @Override
            public void addToUrl(UrlBuilder urlBuilder)
            {
                Locale locale = localeManager.getLocaleFor(applicationUser);
                // A null locale adds no parameter, so the URL differs between users only when a
                // locale was found.
                if (locale != null) {
                    // Pass the user's locale on to the resource transformer via the query string.
                    urlBuilder.addToQueryString("locale", locale.toString());
                }
            }
        };
    }

    @Override
    public UrlReadingWebResourceTransformer makeResourceTransformer(TransformerParameters params)
    {
        return new UrlReadingWebResourceTransformer()
        {
            @Override
            public DownloadableResource transform(TransformableResource transformableResource, QueryParams queryParams)
            {
                // The key read here must match the one written in addToUrl, or the wrapper gets no
                // locale.
                return new FooTransformedResource(transformableResource.nextResource(), queryParams.get("locale"));
            }
        };
    }
}
