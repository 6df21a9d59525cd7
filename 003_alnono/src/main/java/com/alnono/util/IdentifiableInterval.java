package com.alnono.util;

import com.alnono.util.function.IIntegerInterval;

/**
 * An integer interval that carries an ID.
 */
public interface IdentifiableInterval
extends IIntegerInterval, IIdentifiable
{
}
