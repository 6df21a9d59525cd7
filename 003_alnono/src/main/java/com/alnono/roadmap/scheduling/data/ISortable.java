/*
 * Lets a type supply a string key by which instances can be ordered.
 */
package com.alnono.roadmap.scheduling.data;

public interface ISortable {

    String getSortKey();

}
