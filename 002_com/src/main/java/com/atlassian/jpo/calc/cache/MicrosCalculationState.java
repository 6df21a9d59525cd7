/*
 * Wraps one calculation's entries in the CalculationCache and gives them meaning: the instance, a
 * result with its success or error type, and two heartbeats, all stored as strings. Liveness is
 * judged by comparing a heartbeat's stored time with the cache's current time against a timeout.
 * After remove, every later call other than remove throws IllegalArgumentException.
 */
package com.atlassian.jpo.calc.cache;

import com.google.common.base.Preconditions;

public class MicrosCalculationState
{

    /**
     * In milliseconds: a poller counts as alive for 5 s after its last beat, and a calculation for
     * 60 s.
     */
    static final long POLLING_TIMEOUT = 5_000;
    static final long CALCULATION_TIMEOUT = 60_000;

    static final String KEY_INSTANCE = "instance";
    static final String KEY_RESULT = "result";
    static final String KEY_RESULT_TYPE = "result-type";
    static final String KEY_CALCULATION_HEARTBEAT = "heartbeat-calc";
    static final String KEY_POLLING_HEARTBEAT = "heartbeat-poll";

    static final String RESULT_TYPE_SUCCESS = "success";
    static final String RESULT_TYPE_ERROR = "error";

    private final String calculationId;
    private final CalculationCache calculationCache;
    private final MicrosCalculationStateListener listener;
    /**
     * Volatile because CalculationStateProvider shares one wrapper between threads.
     */
    private volatile boolean removed = false;

    public MicrosCalculationState(final String calculationId, final CalculationCache calculationCache, final MicrosCalculationStateListener listener)
    {
        this.calculationId = calculationId;
        this.calculationCache = calculationCache;
        this.listener = listener;
    }

    public void init(final String instance)
    {
        checkRemoved();
        calculationCache.set(calculationId, KEY_INSTANCE, instance);
        updatePollingHeartbeat();
        updateCalculationHeartbeat();
    }

    public void remove()
    {
        // remove does not check this flag, so a second call clears the cache and notifies the
        // listener again.
        removed = true;
        calculationCache.remove(calculationId);
        listener.removed();
    }

    public boolean hasResult()
    {
        checkRemoved();
        // A result counts as present once its type is written, not when the result itself is
        // written.
        return calculationCache.get(calculationId, KEY_RESULT_TYPE) != null;
    }

    public String getResult()
    {
        checkRemoved();
        return calculationCache.get(calculationId, KEY_RESULT);
    }

    public boolean isSuccessful()
    {
        checkRemoved();
        String resultType = calculationCache.get(calculationId, KEY_RESULT_TYPE);
        return resultType != null && RESULT_TYPE_SUCCESS.equals(resultType);
    }

    public void setErrorResult(final String errorResult)
    {
        checkRemoved();
        calculationCache.set(calculationId, KEY_RESULT, errorResult);
        calculationCache.set(calculationId, KEY_RESULT_TYPE, RESULT_TYPE_ERROR);
    }

    public void setResult(final String result)
    {
        checkRemoved();
        // The result is written before its type, so a reader that sees the type through hasResult
        // finds the result already stored.
        calculationCache.set(calculationId, KEY_RESULT, result);
        calculationCache.set(calculationId, KEY_RESULT_TYPE, RESULT_TYPE_SUCCESS);
    }

    public void updatePollingHeartbeat()
    {
        updateHeartbeat(KEY_POLLING_HEARTBEAT);
    }

    public boolean isPollingAlive()
    {
        return isAlive(KEY_POLLING_HEARTBEAT, POLLING_TIMEOUT);
    }

    public void updateCalculationHeartbeat()
    {
        updateHeartbeat(KEY_CALCULATION_HEARTBEAT);
    }

    public boolean isCalculationAlive()
    {
        return isAlive(KEY_CALCULATION_HEARTBEAT, CALCULATION_TIMEOUT);
    }

    private void updateHeartbeat(final String heart)
    {
        checkRemoved();
        long heartbeat = calculationCache.getCurrentSyncedTime();
        calculationCache.set(calculationId, heart, String.valueOf(heartbeat));
    }

    private boolean isAlive(final String heart, final long timeout)
    {
        checkRemoved();
        String lastHearbeatString = calculationCache.get(calculationId, heart);
        // A missing heartbeat makes parseLong throw NumberFormatException.
        Long lastHeartbeat = Long.parseLong(lastHearbeatString);
        Long currentTime = calculationCache.getCurrentSyncedTime();

        // The comparison is strictly less than: with a 5000 ms timeout, a beat at 1000 is alive at
        // 5999 but dead at 6000.
        return currentTime - lastHeartbeat < timeout;
    }

    private void checkRemoved()
    {
        Preconditions.checkArgument(!removed, String.format("Calculation state for '%s' has been removed and is no longer valid.", calculationId));
    }
}
