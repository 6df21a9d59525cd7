package com.alnono.util;

/**
 * Anything that carries a string ID.
 */
public interface IIdentifiable
{

    String getId();

}
