/*
 * Serves a cached plan export as an XML file download, chosen by the "key" request parameter. The
 * cache entry supplies the plan id for the permission check, the name for the download file name
 * and the XML body.
 */
package com.alnono.roadmap.common.servlet;

import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanExportCache;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanXml;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PlanExportServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String key = req.getParameter("key");
		// A missing key and a key with no cache entry both answer 404.
		if (key != null)
		{
			try
			{
				PlanXml plan = PlanExportCache.get(key);
				
				if (plan != null)
				{
					// Runs before any header is set, so a refused request gets only the 401 body.
					PermissionUtil.checkPlanPermissions(plan.getPlanId());
					// quotes and line breaks in the plan name would break the header
					String fileName = String.valueOf(plan.getPlanName()).replaceAll("[\"\\r\\n]", "_");
					resp.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + ".xml\"");
					resp.setContentType("application/octet-stream");
					resp.setCharacterEncoding("UTF-8");
					resp.getWriter().write(plan.getPlanXml());
				}
				else 
				{
					resp.setStatus(404);
				}
				
			} catch (RoadmapsPermissionException ex) {
				resp.setStatus(401);
				resp.getWriter().write("Permission denied");
			} catch (Exception ex) {
				resp.setStatus(500);
				// Any other failure answers 500 with the exception message, or "null" when it has
				// none.
				resp.getWriter().write(String.valueOf(ex.getMessage()));
			}
		}
		else
		{
			resp.setStatus(404);

		}
	}
}
