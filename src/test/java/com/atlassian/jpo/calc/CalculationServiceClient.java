/*
 * Client for tests of the calculation service. startService first runs a loopback HTTP server that
 * answers the instance-id metadata path with INSTANCE_ID, points the AWS metadata property at it,
 * and sets local AWS key properties. It then starts Main on a free port. The returned client sends
 * GET, DELETE and gzipped JSON POST requests to that port through one OkHttpClient, and json
 * parses a response body into a JsonObject. parameters serialises a plan with one stream and no
 * work items, built from the nested Stream and EmptyPlan types, into the body that POST /calculate
 * takes.
 */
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
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.releases.SchedulingRelease;
import com.alnono.roadmap.common.data.entities.releases.SchedulingStream;
import com.alnono.roadmap.common.data.entities.skills.SchedulingStage;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.gson.RestSchedulingSolutionGson;
import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableCalculationParameters;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferableFeatureSettings;
import com.alnono.roadmap.common.scheduling.entities.transferables.TransferablePlan;
import com.alnono.roadmap.common.utils.JPOVersion;
import com.atlassian.jpo.calc.aws.AWSMetadataUtil;
import com.google.common.base.Optional;

/**
 * Starts the calculation service with Main.start on a free port and drives it over HTTP as the plan
 * side's RemoteCalculation does (OkHttp, gzipped JSON). The AWS metadata address points at a small
 * server on this machine that answers {@link #INSTANCE_ID}.
 */
public class CalculationServiceClient
{
    /**
     * The health check test compares the reported instance-id with this value, so it must stay the
     * same as what the metadata handler below serves.
     */
    public static final String INSTANCE_ID = "i-local-test";

    /**
     * One client is reused for every request this instance makes.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final String location;

    private CalculationServiceClient(final int port)
    {
        // Every request path is appended to this base, so paths must start with a slash.
        this.location = "http://127.0.0.1:" + port;
    }

    /**
     * Starts the service; Main5000's properties must be set before, if wanted.
     */
    public static CalculationServiceClient startService() throws IOException
    {
        // Port 0 lets the system pick a free port, which is read back through getAddress below. A
        // backlog of 0 means the system default.
        final HttpServer metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/latest/meta-data/instance-id", new HttpHandler()
        {
            @Override
            public void handle(final HttpExchange exchange) throws IOException
            {
                final byte[] body = INSTANCE_ID.getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent as the content length, so the whole body must be
                // written before the stream closes.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(body);
                }
            }
        });
        // Started before Main and before the property is set, so the metadata address is already
        // listening when the service comes up.
        metadata.start();
        // System properties are global to the JVM, so every service started later in the same JVM
        // sees this address and these keys.
        System.setProperty(AWSMetadataUtil.PROPERTY_AWS_METADATA_SERVICE_LOCATION,
                "http://127.0.0.1:" + metadata.getAddress().getPort() + "/latest/meta-data/instance-id");
        System.setProperty("AWS_ACCESS_KEY", "local-access-key");
        System.setProperty("AWS_SECRET_KEY", "local-secret-key");

        // Uses the same free-port probe as LocalAwsServices.
        final int port = LocalAwsServices.freePort();
        // The client object is created only after Main.start returns.
        Main.start(port, false);
        return new CalculationServiceClient(port);
    }

    public Response get(final String path) throws IOException
    {
        // The response is returned unread; callers read its body, for example through json.
        return client.newCall(new Request.Builder().url(location + path).get().build()).execute();
    }

    public Response delete(final String path) throws IOException
    {
        return client.newCall(new Request.Builder().url(location + path).delete().build()).execute();
    }

    public Response postGzipped(final String path, final String json) throws IOException
    {
        // The body is compressed in memory before the request is built.
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The GZIP stream must be closed before toByteArray so its trailer is written. Reading the
        // bytes inside the try would send a cut-off stream.
        try (OutputStream zipper = new GZIPOutputStream(bytes))
        {
            zipper.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Content-Encoding gzip marks the body as compressed, while the media type stays
        // application/json.
        final Request request = new Request.Builder().url(location + path).header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse("application/json"), bytes.toByteArray())).build();
        return client.newCall(request).execute();
    }

    public static JsonObject json(final Response response) throws IOException
    {
        // Reads the whole body, which consumes it, so call this once per response. It throws if
        // the body is not a JSON object.
        return new JsonParser().parse(response.body().string()).getAsJsonObject();
    }

    /**
     * The JSON that RemoteCalculation posts for a plan with one stream and no work items, from a
     * client of the given version (null: none).
     */
    public static String parameters(final String calculationId, final String clientVersion) throws Exception
    {
        // Only the unlimited planning horizon flag is overridden, and it is off.
        final SchedulingFeatureSettings features = new SchedulingFeatureSettings()
        {
            @Override
            public boolean isUnlimitedPlanningHorizonEnabled()
            {
                return false;
            }
        };
        // A null clientVersion sends no version, and CalculationServiceTest expects the service to
        // answer that with invalid-client-version.
        final JPOVersion version = clientVersion == null ? null : new JPOVersion(clientVersion);
        // RestSchedulingSolutionGson does the serialising, with the plan wrapped in a
        // TransferablePlan and the feature settings in TransferableFeatureSettings.
        return RestSchedulingSolutionGson.get().toJson(new TransferableCalculationParameters(calculationId,
                new TransferableFeatureSettings(features), new TransferablePlan(new EmptyPlan()), version));
    }

    /**
     * One object is both the stream and its later release, because getLaterRelease returns this,
     * and the list of ordinary releases is empty.
     */
    private static class Stream implements SchedulingStream, SchedulingRelease
    {
        /**
         * The AWS service test expects this id back as the first stream of the solution.
         */
        @Override public String getId() { return "stream-1"; }
        @Override public List<? extends SchedulingRelease> getReleases() { return Collections.emptyList(); }
        @Override public SchedulingRelease getLaterRelease() { return this; }
        @Override public Set<String> getTeams() { return Collections.emptySet(); }
        @Override public boolean isDynamicStartStream() { return false; }
        @Override public String getTitle() { return "Later"; }
        @Override public Optional<Long> getFixedStartDate() { return Optional.absent(); }
        @Override public Optional<Long> getFixedEndDate() { return Optional.absent(); }
        @Override public Optional<Long> getDeltaStartDate() { return Optional.absent(); }
        @Override public Boolean getIsLaterRelease() { return true; }
        @Override public boolean isFixedDurationRelease() { return false; }
        @Override public Long getSortOrder() { return 0L; }
    }

    /**
     * The plan is also its own configuration. Lookups of a person or work item by id find nothing,
     * because the plan has neither.
     */
    private static class EmptyPlan implements SchedulingPlan, SchedulingConfig
    {
        @Override public String getId() { return "plan-1"; }
        @Override public Optional<? extends SchedulingPerson> getPerson(final String personId) { return Optional.absent(); }
        @Override public SchedulingConfig getPlanConfiguration() { return this; }
        @Override public Optional<? extends SchedulingWorkItem> getWorkItem(final String workItemId) { return Optional.absent(); }
        @Override public Optional<Long> getDate() { return Optional.absent(); }
        /**
         * Each call creates a new Stream, so only the id stays stable between calls.
         */
        @Override public List<? extends SchedulingStream> getStreams() { return Collections.singletonList(new Stream()); }
        @Override public List<? extends SchedulingWorkItem> getWorkItems() { return Collections.emptyList(); }
        @Override public List<? extends SchedulingTeam> getTeams() { return Collections.emptyList(); }
        @Override public List<? extends SchedulingStage> getStages() { return Collections.emptyList(); }
        @Override public Long getSchedulingVersion() { return 1L; }
        @Override public Boolean getSprintExceededWarn() { return false; }
        @Override public Boolean getHasSprintConstraint() { return false; }
        @Override public Boolean getSyncStartEnabled() { return false; }
        @Override public Long getMinLoadUnstrEpics() { return 0L; }
        @Override public Long getMaxResourcesPerStory() { return 1L; }
        @Override public String getPlanningUnit() { return "days"; }
        @Override public Integer getHeuristicThreshold() { return 100; }
        @Override public Integer getGlobalSprintLength() { return 14; }
        @Override public Double getGlobalDefaultVelocity() { return 30d; }
    }
}
