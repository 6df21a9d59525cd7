/*
 * Adds a tree of work items to a plan as a long-running task whose progress a client can poll. The
 * endpoint first counts every item in the tree. It then walks the tree depth-first, persisting
 * each item not yet stored, placing it in sort order and reporting one progress step per item
 * through a callback. After the walk the plan version is incremented once, and the response is
 * built from the version seen at the start and the new one.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkStatus;
import com.alnono.roadmap.common.rest.services.workitems.WorkItemCommonOperationService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;

import java.sql.SQLException;
import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/plans/bulk")
public class PlanBulkService {

  /**
   * Lets the recursive walk report progress without knowing the task's state fields; done is
   * called once per visited item.
   */
  private interface IAddCallback {

    void done();
  }

  /**
   * Counts items at every depth. For two top items where one has three children, it returns 2 + 3
   * = 5, which matches the number of done calls the walk makes.
   */
  private static int countRecursive(List<RestWorkItem> items) {
    if (items == null) {
      return 0;
    }

    int c = items.size();
    for (RestWorkItem item : items) {
      c += countRecursive(item.getRestChildren());
    }
    return c;
  }

  private static void addWorkItemsRecursive(List<RestWorkItem> items, IPlan plan, IWorkItem parent,
                                            IAddCallback callback) throws Exception {
    if (items == null) {
      return;
    }

    // Taken once per list. Zero means the parent had no children when this level began, so the
    // first-child reaction below fires at most once per parent.
    int newItemParentChildCountOnStart = parent != null && parent.getChildren() != null ? parent.getChildren().size() : 0;
    for (RestWorkItem item : items) {
      IWorkItem persistedItem = null;
      // An id that does not resolve is cleared, so the item is created fresh. An item that already
      // exists is left unchanged, but its children are still walked.
      if (item.getId() != null) {
        persistedItem = Context.getPersistenceLayer().workItems().get(item.getId());
      }
      if (persistedItem == null) {
        item.setId(null);
        item.setPlan(plan);
        item.setParent(parent);

        WorkItemConstraintChecker.checkAddAllowed(item);

        // persist
        persistedItem = Context.getPersistenceLayer().workItems().persist(item);

        // add to correct order
        String insertAfter;
        // Initiatives go after the highest item in the plan-initiatives scope. Other items go
        // after the highest item in the plan scope when they are top level or under an initiative,
        // and after the highest item in the parent epic otherwise.
        if (!WorkItems.Types.INITIATIVE.equals(item.getType())) {
          if (parent == null || WorkItems.Types.INITIATIVE.equals(parent.getType())) {
            insertAfter = Context.getPersistenceLayer().workItems().getIdWithHighestSortOrder(plan.getId(), "plan");
          } else {
            insertAfter = Context.getPersistenceLayer().workItems().getIdWithHighestSortOrderInEpic(parent.getId());
          }
        } else {
          insertAfter = Context.getPersistenceLayer().workItems().getIdWithHighestSortOrder(plan.getId(), "plan-initiatives");
        }
        Context.getPersistenceLayer().workItems().move(persistedItem.getId(), insertAfter, MoveMode.AFTER);

        WorkItemCommonOperationService.onAfterPostPersisting(item, persistedItem);
      }

      if (newItemParentChildCountOnStart == 0 && parent != null) {
        // the first child was added
        WorkItemConversionUtils.reactToCreationOfFirstChild(parent.getId());
        newItemParentChildCountOnStart = 1;
      }

      callback.done();
      // Progress is reported before recursing, so a parent counts before its children, and the
      // persisted item becomes the parent of the next level.
      addWorkItemsRecursive(item.getRestChildren(), plan, persistedItem, callback);
    }
  }

  @POST
  @Path("{id}/workitems")
  public Response addWorkItemsInBulk(
      @PathParam("id") final String planId, @QueryParam("planVersion") final String expectedPlanVersion, final RestWorkItemBulk bulk)
      throws SQLException, PersistenceException {
    return LongRunningService.service(new LongRunningServiceTask() {

      private int done;

      private void progress() {
        setState("done", ++done);
      }

      @Override
      public Response execute() throws Exception {
        int total = countRecursive(bulk.getItems());
        setState("total", total);
        setState("done", 0);

        // Captured before any change is made; its version goes to the response builder next to the
        // client's expected version.
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfoOnRequestStart == null) {
          return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        IPlan plan = Context.getPersistenceLayer().plans().get(planId);

        // Reset so that each run counts from zero. progress then stores each increment as the
        // boxed Integer that getStatusEntity casts back.
        done = 0;
        addWorkItemsRecursive(bulk.getItems(), plan, null, new IAddCallback() {

          @Override
          public void done() {
            progress();
          }
        });

        // increment the plan version
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());

        // build response object
        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd,
            new ModificationResult());
      }

      @Override
      public Object getStatusEntity() {
        // return status object to be polled by client
        return new RestWorkItemBulkStatus((Integer) getState("done"), (Integer) getState("total"));
      }

    });
  }

}
