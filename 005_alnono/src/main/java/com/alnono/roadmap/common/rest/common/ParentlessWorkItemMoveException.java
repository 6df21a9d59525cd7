package com.alnono.roadmap.common.rest.common;

/**
 * Exception that is thrown if a client tries to move a work item in such a way that it becomes parentless.
 * 
 */
public class ParentlessWorkItemMoveException extends Exception {}
