package com.alnono.roadmap.common.data.common;

/**
 * Which data of a plan is read or written: the current plan, the original plan or the replanning.
 */
public enum DataMode {
    Default, Original, Replanning
}
