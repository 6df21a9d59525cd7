/*
 * Stand-in for the host's API (com.opensymphony.module.propertyset.PropertySet), which no registry serves:
 * only the members the project calls.
 */
package com.opensymphony.module.propertyset;

public interface PropertySet {

    boolean exists(String key);

    String getText(String key);

    void setText(String key, String value);
}
