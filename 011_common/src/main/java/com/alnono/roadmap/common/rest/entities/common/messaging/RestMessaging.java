/*
 * Static helpers that build RestMessage instances tagged with the severity string "message",
 * "warning" or "error", optionally with a cause.
 */
package com.alnono.roadmap.common.rest.entities.common.messaging;

public class RestMessaging
{

    public static RestMessage message(String message)
    {
        return new RestMessage("message", message);
    }

    public static RestMessage warning(String message)
    {
        return new RestMessage("warning", message);
    }

    public static RestMessage warning(String message, String cause)
    {
        return new RestMessage("warning", message, cause);
    }

    public static RestMessage error(String message)
    {
        return new RestMessage("error", message);
    }

    public static RestMessage error(String message, String cause)
    {
        return new RestMessage("error", message, cause);
    }

    public static RestMessage entityNotFound()
    {
        // The code "not-found" goes in as the message and the readable text as the cause, as it
        // does in addWithId below.
        return error("not-found", "Entity not found");
    }

    public static RestMessage addWithId()
    {
        return error("new-entity-with-id", "New entities must not have an identifier");
    }
}
