/*
 * A checked exception type with no members of its own.
 */
package com.alnono.roadmap.common.rest.utils;

public class OutOfSyncException extends Exception {

}
