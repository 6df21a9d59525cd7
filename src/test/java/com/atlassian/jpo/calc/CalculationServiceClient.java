package com.atlassian.jpo.calc;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import com.atlassian.jpo.calc.aws.AWSMetadataUtil;

/**
 * Starts the calculation service with Main.start on a free port and drives it over HTTP as the plan
 * side's RemoteCalculation does (OkHttp, gzipped JSON). The AWS metadata address points at a small
 * server on this machine that answers {@link #INSTANCE_ID}.
 */
public class CalculationServiceClient
{
    public static final String INSTANCE_ID = "i-local-test";

    private final OkHttpClient client = new OkHttpClient();
    private final String location;

    private CalculationServiceClient(final int port)
    {
        this.location = "http://127.0.0.1:" + port;
    }

    /**
     * Starts the service; Main5000's properties must be set before, if wanted.
     */
    public static CalculationServiceClient startService() throws IOException
    {
        final HttpServer metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/latest/meta-data/instance-id", new HttpHandler()
        {
            @Override
            public void handle(final HttpExchange exchange) throws IOException
            {
                final byte[] body = INSTANCE_ID.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
        });
        metadata.start();
        System.setProperty(AWSMetadataUtil.PROPERTY_AWS_METADATA_SERVICE_LOCATION,
                "http://127.0.0.1:" + metadata.getAddress().getPort() + "/latest/meta-data/instance-id");
        System.setProperty("AWS_ACCESS_KEY", "local-access-key");
        System.setProperty("AWS_SECRET_KEY", "local-secret-key");

        final int port = LocalAwsServices.freePort();
        Main.start(port, false);
        return new CalculationServiceClient(port);
    }

    public Response get(final String path) throws IOException
    {
        return client.newCall(new Request.Builder().url(location + path).get().build()).execute();
    }

    public Response delete(final String path) throws IOException
    {
        return client.newCall(new Request.Builder().url(location + path).delete().build()).execute();
    }

    public Response postGzipped(final String path, final String json) throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream zipper = new GZIPOutputStream(bytes))
        {
            zipper.write(json.getBytes(StandardCharsets.UTF_8));
        }
        final Request request = new Request.Builder().url(location + path).header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse("application/json"), bytes.toByteArray())).build();
        return client.newCall(request).execute();
    }

    public static JsonObject json(final Response response) throws IOException
    {
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }
}
