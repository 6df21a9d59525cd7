/*
 * Stand-in for the host's API (com.atlassian.plugin.web.api.model.WebFragmentBuilder), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.web.api.model;

import com.atlassian.plugin.web.api.WebItem;

public class WebFragmentBuilder {

    private final int weight;
    private String id;
    private String label;

    public WebFragmentBuilder(final int weight) {
        this.weight = weight;
    }

    public WebFragmentBuilder id(final String id) {
        this.id = id;
        return this;
    }

    public WebFragmentBuilder label(final String label) {
        this.label = label;
        return this;
    }

    public WebItemBuilder webItem(final String section) {
        return new WebItemBuilder(section);
    }

    public class WebItemBuilder {

        private final String section;
        private String url;

        WebItemBuilder(final String section) {
            this.section = section;
        }

        public WebItemBuilder url(final String url) {
            this.url = url;
            return this;
        }

        public WebItem build() {
            final String id = WebFragmentBuilder.this.id;
            final String label = WebFragmentBuilder.this.label;
            final String url = this.url;
            return new WebItem() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getLabel() {
                    return label;
                }

                @Override
                public String getSection() {
                    return section;
                }

                @Override
                public String getUrl() {
                    return url;
                }

                @Override
                public int getWeight() {
                    return weight;
                }
            };
        }
    }
}
