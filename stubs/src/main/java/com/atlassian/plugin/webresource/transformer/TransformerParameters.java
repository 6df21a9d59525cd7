/*
 * Stand-in for the host's API (com.atlassian.plugin.webresource.transformer.TransformerParameters), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.webresource.transformer;

public interface TransformerParameters {
}
