/*
 * Declares a checked exception type with no fields or extra constructors.
 */
package com.alnono.roadmap.common.rest.utils;

public class EntityNotFoundException extends Exception {

}
