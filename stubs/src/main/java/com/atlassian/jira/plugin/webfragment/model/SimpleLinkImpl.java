/*
 * Stand-in for the host's API (com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.plugin.webfragment.model;

public class SimpleLinkImpl implements SimpleLink {

    private final String id;
    private final String label;
    private final String title;
    private final String iconUrl;
    private final String styleClass;
    private final String url;
    private final String accessKey;

    public SimpleLinkImpl(final String id, final String label, final String title, final String iconUrl,
            final String styleClass, final String url, final String accessKey) {
        this.id = id;
        this.label = label;
        this.title = title;
        this.iconUrl = iconUrl;
        this.styleClass = styleClass;
        this.url = url;
        this.accessKey = accessKey;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getStyleClass() {
        return styleClass;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getAccessKey() {
        return accessKey;
    }
}
