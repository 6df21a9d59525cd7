/*
 * Supplies preRequestCheck, the first check every estimate endpoint runs, which refuses changes to
 * any work item that has child work items.
 */
package com.alnono.roadmap.common.rest.services.workitems.common;

import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.sql.SQLException;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonWorkItemService extends CommonRestService {

	private final static Logger LOGGER = LoggerFactory.getLogger(CommonWorkItemService.class);

	/**
	 * Returns a bad-request response when the item has one or more children, otherwise null. A
	 * SQLException while counting is only logged, after which null is returned and the request
	 * continues.
	 */
	public Response preRequestCheck(String id) {
		try {
			int numChildren = this.data().workItems().countChildren(id);
			if (numChildren > 0) {
				return ResponseBuilder.badRequest(RestMessaging.error("workitem-has-children", "Unable to set on work item if work item has assigned child work items."));
			}

		} catch(SQLException e) {
			LOGGER.warn("Unable to perform pre-request check.", e);
		}

		return null;
	}
}
