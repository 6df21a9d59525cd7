/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.Page), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service;

import java.util.List;

public interface Page<T> {

    List<T> getValues();
}
