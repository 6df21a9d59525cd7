/*
 * Stand-in for Amazon DynamoDB, which no registry serves as a server that may be used here.
 * Answers GetItem, UpdateItem (legacy AttributeUpdates), DeleteItem and Scan (legacy
 * AttributesToGet) as the AWS SDK v1 sends them, over HTTP on a local port, and keeps the items
 * in memory. Tables need not be created: a table exists as soon as an item is written to it.
 */
package stubs.dynamodb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;

public class LocalDynamoDB implements HttpHandler {

    private static final String TARGET_PREFIX = "DynamoDB_20120810.";

    /** table name -> key (as canonical JSON) -> item */
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    /**
     * Starts the stand-in on the loopback address; port 0 picks a free port.
     */
    public static HttpServer start(final int port) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LocalDynamoDB());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(final String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        final HttpServer server = start(port);
        System.out.println("DynamoDB stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    @Override
    public void handle(final HttpExchange exchange) throws IOException {
        try {
            final String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
            final String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            // Requests are not checked for a signature or credentials, which DynamoDB requires of
            // every call.
            if (!"POST".equals(exchange.getRequestMethod()) || target == null || !target.startsWith(TARGET_PREFIX)) {
                reply(exchange, 400, error("UnknownOperationException", "Unsupported request."));
                return;
            }
            final JsonObject request = new JsonParser().parse(body).getAsJsonObject();
            final String operation = target.substring(TARGET_PREFIX.length());
            final JsonObject response;
            synchronized (tables) {
                response = execute(operation, request);
            }
            if (response == null) {
                reply(exchange, 400, error("UnknownOperationException", "Unsupported operation " + operation + "."));
            } else {
                reply(exchange, 200, response);
            }
        } catch (RuntimeException ex) {
            reply(exchange, 400, error("ValidationException", String.valueOf(ex.getMessage())));
        }
    }

    private JsonObject execute(final String operation, final JsonObject request) {
        // Reads, deletes and scans also make an absent table here, where DynamoDB answers
        // ResourceNotFoundException for a table that does not exist.
        final Map<String, JsonObject> table = table(request.get("TableName").getAsString());
        final JsonObject response = new JsonObject();
        if ("GetItem".equals(operation)) {
            // Any projection in the request is ignored and the whole item comes back, unlike
            // DynamoDB, which returns only the asked attributes.
            final JsonObject item = table.get(keyOf(request));
            if (item != null) {
                response.add("Item", item.deepCopy());
            }
        } else if ("UpdateItem".equals(operation)) {
            final String key = keyOf(request);
            JsonObject item = table.get(key);
            if (item == null) {
                item = request.getAsJsonObject("Key").deepCopy();
                table.put(key, item);
            }
            final JsonObject updates = request.getAsJsonObject("AttributeUpdates");
            if (updates != null) {
                for (Map.Entry<String, JsonElement> update : updates.entrySet()) {
                    final JsonObject change = update.getValue().getAsJsonObject();
                    // ADD is stored like PUT, replacing the value instead of adding to a number or
                    // set, and DELETE drops the whole attribute even where a Value names set
                    // elements, unlike DynamoDB.
                    final String action = change.has("Action") ? change.get("Action").getAsString() : "PUT";
                    if ("DELETE".equals(action)) {
                        item.remove(update.getKey());
                    } else {
                        item.add(update.getKey(), change.get("Value").deepCopy());
                    }
                }
            }
        } else if ("DeleteItem".equals(operation)) {
            table.remove(keyOf(request));
        } else if ("Scan".equals(operation)) {
            // All items come back in one page with no Limit, filter or LastEvaluatedKey, where
            // DynamoDB ends a page at 1 MB.
            final JsonArray names = request.getAsJsonArray("AttributesToGet");
            final JsonArray items = new JsonArray();
            for (JsonObject item : table.values()) {
                if (names == null) {
                    items.add(item.deepCopy());
                } else {
                    final JsonObject projected = new JsonObject();
                    for (JsonElement name : names) {
                        if (item.has(name.getAsString())) {
                            projected.add(name.getAsString(), item.get(name.getAsString()).deepCopy());
                        }
                    }
                    items.add(projected);
                }
            }
            response.add("Items", items);
            response.addProperty("Count", items.size());
            response.addProperty("ScannedCount", items.size());
        } else {
            return null;
        }
        return response;
    }

    private Map<String, JsonObject> table(final String name) {
        Map<String, JsonObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    /** The item's key attributes as JSON with sorted names, so equal keys give equal strings. */
    private static String keyOf(final JsonObject request) {
        final TreeMap<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> attribute : request.getAsJsonObject("Key").entrySet()) {
            sorted.put(attribute.getKey(), attribute.getValue());
        }
        return sorted.toString();
    }

    private static JsonObject error(final String type, final String message) {
        final JsonObject error = new JsonObject();
        error.addProperty("__type", "com.amazonaws.dynamodb.v20120810#" + type);
        error.addProperty("message", message);
        return error;
    }

    private static void reply(final HttpExchange exchange, final int status, final JsonObject body) throws IOException {
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.0");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
