package com.alnono.roadmap.common.rest.common;

/**
 * This is a checked exception with no message or cause, so only its type carries the condition.
 * Callers must catch it or declare it.
 */
public class VersionMismatchException extends Exception {
    // intentionally left blank
}
