package com.alnono.roadmap.common.handlers.extensionlinks;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.math3.util.Pair;

/**
 * Request to replace all extension links of an entity by the given ones.
 */
public interface SetExtensionLinksRequest {

	@Nonnull
	List<AddExtensionLinkRequest> getLinks();

	static class Impl implements SetExtensionLinksRequest {

		private final List<AddExtensionLinkRequest> links;

		private Impl(List<AddExtensionLinkRequest> links) {
			this.links = links;
		}

		@Override
		public List<AddExtensionLinkRequest> getLinks() {
			return links;
		}

		/**
		 * Each (key, link) pair becomes an add request with the given progress configuration;
		 * a pair lacking its key or link throws InvalidLinkException.
		 */
		public static SetExtensionLinksRequest create(List<Pair<String, String>> links, ProgressConfiguration progressConfiguration) throws InvalidLinkException {
			List<AddExtensionLinkRequest> requests = Lists.newArrayList();
			for (Pair<String, String> link : links) {
				requests.add(AddExtensionLinkRequest.Impl.create(link.getFirst(), link.getSecond(), progressConfiguration));
			}
			return new SetExtensionLinksRequest.Impl(requests);
		}
	}
}
