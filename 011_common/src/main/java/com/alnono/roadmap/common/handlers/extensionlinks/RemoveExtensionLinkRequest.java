/*
 * Carries the key and link of a request to remove an extension link. The nested factory rejects a
 * null key or link with a logged warning and InvalidLinkException, so the getters never return
 * null for instances it built.
 */
package com.alnono.roadmap.common.handlers.extensionlinks;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface RemoveExtensionLinkRequest {

	@Nonnull
	String getLink();

	@Nonnull
	String getKey();
	
	static class Impl implements RemoveExtensionLinkRequest {
		private static final Logger LOGGER = LoggerFactory.getLogger(Impl.class);

		private final String key;
		private final String link;

		/**
		 * Private so that construction always goes through create and its checks.
		 */
		private Impl(String key, String link) {
			this.key = key;
			this.link = link;
		}

		@Override
		public String getLink() {
			return link;
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			return new StringBuilder("RemoveExtensionLinkRequest.Impl{")
					.append("key='").append(key).append('\'')
					.append(", link='").append(link).append('\'')
					.append('}')
					.toString();
		}

		/**
		 * With both arguments null, only the key warning is logged before the throw.
		 */
		public static RemoveExtensionLinkRequest create(String key, String link) throws InvalidLinkException {
			if (key == null) {
				LOGGER.warn("key of link request is null");
				throw new InvalidLinkException();
			}
			if (link == null) {
				LOGGER.warn("link of link request is null");
				throw new InvalidLinkException();
			}
			return new RemoveExtensionLinkRequest.Impl(key, link);
		}
	}

}
