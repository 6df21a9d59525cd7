/*
 * Carries the key, link and progress configuration of a request to add an extension link.
 * Instances come only from the nested factory, which logs a warning and throws
 * InvalidLinkException on a null key or link, so the non-null getters hold for each instance it
 * returns.
 */
package com.alnono.roadmap.common.handlers.extensionlinks;

import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface AddExtensionLinkRequest {

	@Nonnull
	String getKey();

	@Nonnull
	String getLink();

	/**
	 * The factory does not check this value, so it may be null.
	 */
	ProgressConfiguration getProgressConfiguration();
	
	static class Impl implements AddExtensionLinkRequest {
		private static final Logger LOGGER = LoggerFactory.getLogger(Impl.class);

		private final String key;
		private final String link;
		private final ProgressConfiguration progressConfiguration; 

		/**
		 * Private so that every instance has passed the null checks in create.
		 */
		private Impl(String key, String link, ProgressConfiguration progressConfiguration) {
			this.key = key;
			this.link = link;
			this.progressConfiguration = progressConfiguration; 
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getLink() {
			return link;
		}

		@Override
		public ProgressConfiguration getProgressConfiguration() {
			return progressConfiguration; 
		} 		

		@Override
		public String toString() {
			// The progress configuration is left out of this text.
			return new StringBuilder("AddExtensionLinkRequest.Impl{")
					.append("key='").append(key).append('\'')
					.append(", link='").append(link).append('\'')
					.append('}')
					.toString();
		}

		/**
		 * The key is checked before the link, so with both null only the key warning is logged.
		 */
		public static AddExtensionLinkRequest create(String key, String link, ProgressConfiguration progressConfiguration) throws InvalidLinkException {
			if (key == null) {
				LOGGER.warn("key of link request is null");
				throw new InvalidLinkException();
			}
			if (link == null) {
				LOGGER.warn("link of link request is null");
				throw new InvalidLinkException();
			}
			return new AddExtensionLinkRequest.Impl(key, link, progressConfiguration);
		}
	}

}
