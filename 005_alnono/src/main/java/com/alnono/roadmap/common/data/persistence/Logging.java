package com.alnono.roadmap.common.data.persistence;

import com.alnono.roadmap.common.data.persistence.ao.common.IActiveObjectsAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for retrieving persistence specific loggers.
 */
public class Logging
{

    // This is the maximum amount of characters used to print the persistence type. We use this to complete the
    // string by spaces, so they get aligned nicely.
    private final static int SPACING = 8;

    /**
     * Retrieves the logger instance for the given class, with persistence specific naming.
     */
    public static Logger getPersistenceSpecificLogger(Class<?> clazz, IActiveObjectsAccessor accessor)
    {
        String spacing = "";
        // Pads the type name with spaces up to SPACING characters. A 5-character type gets 3
        // spaces, and a type of 8 or more characters gets none.
        for (int i = accessor.getType().length(); i < SPACING; i++)
        {
            spacing += " ";
        }

        // whatever is a maximum of SPACING characters long, will get its class name aligned.
        return LoggerFactory.getLogger(String.format("[%s]%s%s", accessor.getType(), spacing, clazz.getSimpleName()));
    }
}
