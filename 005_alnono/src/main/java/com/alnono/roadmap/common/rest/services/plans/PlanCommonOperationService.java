/*
 * REST resource for plans, built on the common operation layer. It maps IPlan entities to
 * RestPlan, copies incoming fields onto entities, creates plans from a template, and reads single
 * plans or the whole list. Plan creation checks system permissions, builds the plan from the
 * parsed template and by default triggers scheduling for it. Reads use custom queries on the plan
 * persistence and include replanning data only when asked.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.scheduling.Scheduling;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/plans")
public class PlanCommonOperationService extends CommonOperationRestCommunicationLayer<IPlan, RestPlan>
{

  private static final String CLASSIC_XML = "plans/ClassicPlan.xml";
  private static final String KANBAN_XML  = "plans/KanbanPlan.xml";
  private static final String SAMPLE_XML  = "plans/SamplePlan.xml";
  private static final String SCRUM_XML   = "plans/ScrumPlan.xml";
  private static final String BLANK_XML   = "plans/BlankPlan.xml";

  public PlanCommonOperationService() {
    super(RestPlan.class, IPlan.class);
  }

  @Override
  protected RestPlan transform(IPlan entity, boolean includeReplanningData) {
    return new RestPlan(entity);
  }

  /**
   * With allowNull false, only the fields the client sent are copied. For example, a source with a
   * title but null details changes the title and keeps the old details. With allowNull true, every
   * field is overwritten, nulls included.
   */
  @Override
  protected void update(RestPlan source, IPlan target, boolean allowNull) {
    if (allowNull || source.getDetails() != null) {
      target.setDetails(source.getDetails());
    }

    if (allowNull || source.getTitle() != null) {
      target.setTitle(source.getTitle());
    }

    // The date is an optional value, so absence is tested with isPresent rather than a null check,
    // and the value is converted back with orNull.
    if (allowNull || source.getDate().isPresent()) {
      target.setDate(source.getDate().orNull());
    }

    if (allowNull || source.getInStreamMode() != null) {
      target.setInStreamMode(source.getInStreamMode());
    }
  }

  @POST
  public Response postPlan(@QueryParam("triggerScheduling") Boolean triggerScheduling, RestCreatePlanRequest planRequest) throws Exception {
    PermissionUtil.checkSystemPermissions();

    PlanTemplate template = PlanTemplate.parse(planRequest.getTemplate());

    IPlan entity = PlanImporter.createPlanFromResource(planRequest.getTitle(), planRequest.getDescription(), planRequest.getAccessMode(),
        template);

    // A missing triggerScheduling parameter counts as true, so only an explicit false skips
    // scheduling.
    if (triggerScheduling == null || triggerScheduling) {
      Scheduling.triggerSolution(entity.getId());
    }

    return new ResponseBuilder().ok(new ModificationResult(entity));
  }

  @GET
  @Path("/{id}")
  @Override
  public Response entryGet(
      @PathParam("id") String id, @QueryParam("planVersion") String expectedPlanVersion, @QueryParam("replanning") Boolean replanning)
      throws Exception {
    PermissionUtil.checkPlanPermissions(id);

    // A null or false parameter both mean no replanning data.
    boolean includeReplanning = replanning != null && replanning;

    // exceptional: use custom query to check version
    IPlan plan = data().plans().getPlanWithCustomQuery(id, includeReplanning);
    if (plan == null) {
      return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
    }

    // The plan's own version is passed both next to the expected version and as the version
    // returned, and the entity is returned without going through transform.
    return new ResponseBuilder(expectedPlanVersion, plan.getPlanVersion()).ok(plan.getPlanVersion(), plan);
  }

  @GET
  public Response collectionGet(@QueryParam("replanning") Boolean replanning) throws Exception {
    // always use custom query here
    boolean includeReplanning = replanning != null && replanning;
    List<IPlan> plans = data().plans().listPlansWithCustomQuery(includeReplanning);

    return new ResponseBuilder().ok(transferList(RestPlan.class, IPlan.class, plans));
  }

}
