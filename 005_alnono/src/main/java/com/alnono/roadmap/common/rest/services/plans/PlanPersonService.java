/*
 * Lists and adds persons of a plan under /plans/{id}/persons. The list path loads the plan info
 * first, to reject an unknown plan and to get the version passed to the response, and then
 * transfers the persons to RestPerson. Adding delegates to SubCollectionUtils. It hands over the
 * plan, the new person and a callback that attaches the person to the plan, persists it and
 * reloads it by id.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/plans/{id}/persons")
public class PlanPersonService extends CommonRestService
{

  @GET
  public Response getAllPersons(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
      throws Exception {
    // no permission check here

    // exceptional: use own version check on plan info first
    PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
    if (planInfo == null) {
      return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
    }

    List<IPerson> persons = data().persons().listAllPersonsForPlan(planId, true);
    // The plan info version is passed twice: once beside the expected version and once as the
    // version returned with the list.
    return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), transferList(RestPerson.class,
        IPerson.class, persons));
  }

  @POST
  public Response addPersonToPlan(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion, RestPerson newPerson)
      throws Exception {
    // The plan is fetched here and passed in as the parent. The adapter supplies only the three
    // person operations the helper calls back into.
    return SubCollectionUtils.handleAddEntityToCollectionWithoutPlanUpdate(AOPerson.class, IPlan.class, "plan", data().plans().get(planId),
        newPerson, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, IPerson, RestPerson>() {

          @Override
          public void setParent(IPlan parent, IPerson entity) {
            entity.setPlan(parent);
          }

          @Override
          public IPerson persist(IPerson entity) throws PersistenceException {
            // data() is static on the base class, so the anonymous adapter calls it through the
            // class name.
            return PlanPersonService.data().persons().persist(entity);
          }

          @Override
          public IPerson get(String id) throws Exception {
            return PlanPersonService.data().persons().get(id);
          }

        });
  }

}
