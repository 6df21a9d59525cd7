/*
 * Stores calculation data in AWS, split by key: the "result" value goes to S3 and every other key
 * goes to DynamoDB, both reached through one AWSClientProvider built at construction. Presence
 * checks and the list of known ids come from DynamoDB alone. Removal clears both stores, and time
 * comes from the local clock.
 */
package com.atlassian.jpo.calc.cache;

import com.atlassian.jpo.calc.aws.AWSClientProvider;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSCalculationCache implements CalculationCache
{

    private static final Logger LOGGER = LoggerFactory.getLogger(AWSCalculationCache.class);

    private final AWSClientProvider aws;

    public AWSCalculationCache()
    {
        LOGGER.info("Setting up AWS calculation cache...");
        aws = new AWSClientProvider();
    }

    @Override
    public String get(String calculationId, String key)
    {
        // The literal matches MicrosCalculationState.KEY_RESULT; if either side is renamed,
        // results are sent to DynamoDB instead of S3.
        if ("result".equals(key))
        {
            return aws.getS3().getResult(calculationId);
        }
        else
        {
            return aws.getDynamoDB().get(calculationId, key);
        }
    }

    @Override
    public void set(String calculationId, String key, String value)
    {
        if ("result".equals(key))
        {
            aws.getS3().storeResult(calculationId, value);
        }
        else
        {
            aws.getDynamoDB().set(calculationId, key, value);
        }
    }

    @Override
    public boolean contains(String calculationId)
    {
        // Presence is decided by the DynamoDB record alone; the S3 side is not consulted.
        return aws.getDynamoDB().get(calculationId) != null;
    }

    @Override
    public void remove(String calculationId)
    {
        aws.getS3().clear(calculationId);
        aws.getDynamoDB().clear(calculationId);
    }

    @Override
    public Set<String> calculationKeys()
    {
        return aws.getDynamoDB().scanForCalculations();
    }

    @Override
    public long getCurrentSyncedTime() {
        return System.currentTimeMillis();
    }

    @Override
    public String getCacheType()
    {
        return this.getClass().getName();
    }

    @Override
    public boolean isValidCloudCache()
    {
        return true;
    }
}
