package com.alnono.roadmap.jira.common.components.extension.issues.links.exceptions;

/**
 * The issue link type asked for is not a number or not known to the issue tracker.
 */
public class InvalidIssueLinkTypeException extends Exception {
}
