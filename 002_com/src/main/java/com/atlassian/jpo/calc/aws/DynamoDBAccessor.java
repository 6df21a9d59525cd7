/*
 * Reads and writes one DynamoDB table whose items are keyed by the string attribute calculationId
 * and hold further string attributes. The table name, region and optional endpoint come from
 * settings at construction. Attributes are updated one at a time, items are read whole or by
 * single attribute, deleted by id, and the whole table can be scanned for ids. Lookups report a
 * missing item or attribute as null; deletes and scans log failures instead of throwing, while get
 * and set let client errors propagate to the caller.
 */
package com.atlassian.jpo.calc.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.atlassian.jpo.calc.cache.Environment;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//CHECKSTYLE:OFF
public class DynamoDBAccessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DynamoDBAccessor.class);

    public static final String PROPERTY_DYNAMO_TABLE_NAME = "DYNAMO_JPO_CALCULATION_CACHE_TABLE_NAME";
    public static final String PROPERTY_DYNAMO_TABLE_REGION = "DYNAMO_JPO_CALCULATION_CACHE_TABLE_REGION";
    public static final String PROPERTY_DYNAMO_ENDPOINT = "DYNAMO_JPO_CALCULATION_CACHE_ENDPOINT";

    private static final String CALCULATION_ID = "calculationId";

    private final String tableName;
    /**
     * One client is created per accessor and reused for every call.
     */
    private final AmazonDynamoDBClient dynamoDBClient;

    DynamoDBAccessor(final AWSCredentialsProvider credentials, final ClientConfiguration clientConfiguration) {
        LOGGER.info("Setting up DynamoDB...");
        tableName = Environment.get(PROPERTY_DYNAMO_TABLE_NAME);
        dynamoDBClient = new AmazonDynamoDBClient(credentials, clientConfiguration);
        // The region setting must name a known AWS region; Regions.fromName throws on anything
        // else, failing construction.
        dynamoDBClient.setRegion(Region.getRegion(Regions.fromName(Environment.get(PROPERTY_DYNAMO_TABLE_REGION))));
        if (Environment.get(PROPERTY_DYNAMO_ENDPOINT) != null) {
            LOGGER.info("Setting DynamoDB endpoint to '{}.'", Environment.get(PROPERTY_DYNAMO_ENDPOINT));
            // Set after the region, so an explicit endpoint replaces the one the region would
            // select.
            dynamoDBClient.setEndpoint(Environment.get(PROPERTY_DYNAMO_ENDPOINT));
        }

        LOGGER.info("Instantiated DynamoDBAccessor. Table is '{}'", tableName);
    }

    public Map<String,AttributeValue> get(final String calculationId) {
        final Map<String, AttributeValue> attrMap = Maps.newHashMap();
        attrMap.put(CALCULATION_ID, new AttributeValue(calculationId));

        final GetItemRequest itemRequest = new GetItemRequest(tableName, attrMap);
        final GetItemResult val = dynamoDBClient.getItem(itemRequest);
        // getItem yields a null item when no row has this id, and get passes that null straight
        // through.
        return val.getItem();
    }

    public String get(final String calculationId, final String key) {
        final Map<String, AttributeValue> item = get(calculationId);
        if (item == null) {
            return null;
        }
        final AttributeValue val = item.get(key);
        if (val != null) {
            // getS is non-null only for string attributes, so a number or binary attribute under
            // this key also comes back as null.
            return val.getS();
        }
        return null;
    }

    public void set(final String calculationId, final String key, final String value) {
        final Map<String, AttributeValue> keyMap = Maps.newHashMap();
        keyMap.put(CALCULATION_ID, new AttributeValue(calculationId));
        final Map<String, AttributeValueUpdate> updateMap = Maps.newHashMap();
        // The PUT action replaces just this attribute; UpdateItem creates the item when the id is
        // new and leaves its other attributes unchanged.
        updateMap.put(key, new AttributeValueUpdate(new AttributeValue(value), AttributeAction.PUT));
        final UpdateItemRequest updateItemRequest = new UpdateItemRequest(tableName, keyMap, updateMap);

        dynamoDBClient.updateItem(updateItemRequest);
    }

    public void clear(final String calculationId) {
        try {
            final Map<String, AttributeValue> attrMap = Maps.newHashMap();
            attrMap.put(CALCULATION_ID, new AttributeValue(calculationId));

            dynamoDBClient.deleteItem(tableName, attrMap);
        } catch (Exception ex) {
            LOGGER.error("Failed to delete item '" + calculationId + "' from DynamoDB.", ex);
        }
    }

    /**
     * Scans the table for all calculation ids, reading every scan page.
     *
     * @return Set of calculation ids, empty if the scan fails
     */
    public Set<String> scanForCalculations() {
        // A single Scan returns at most 1 MB of data, so the scan continues from the last
        // evaluated key until no further pages remain.
        try {
            Set<String> ids = Sets.newHashSet();
            // Only calculationId is requested, which keeps each page small.
            final ScanRequest scanRequest = new ScanRequest().withTableName(tableName).withAttributesToGet(CALCULATION_ID);
            ScanResult scanResult;
            do {
                scanResult = dynamoDBClient.scan(scanRequest);
                for (Map<String, AttributeValue> item : scanResult.getItems()){
                    ids.add(item.get(CALCULATION_ID).getS());
                }
                // The request object is reused, so each pass resumes after the last key of the
                // previous page.
                scanRequest.setExclusiveStartKey(scanResult.getLastEvaluatedKey());
            } while (scanResult.getLastEvaluatedKey() != null && !scanResult.getLastEvaluatedKey().isEmpty());

            // ids.size() counts the items across all pages.
            LOGGER.info("Got {} entries in total in calculation cache.", ids.size());

            return ids;
        } catch (Exception ex) {
            LOGGER.error("Failed to scan from DynamoDB.", ex);
            // A failure on any page discards ids already collected and returns an empty set, so
            // callers cannot tell a failed scan from an empty table.
            return Sets.newHashSet();
        }
    }
}
//CHECKSTYLE:ON
