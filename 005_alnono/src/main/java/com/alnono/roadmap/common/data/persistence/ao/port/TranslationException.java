package com.alnono.roadmap.common.data.persistence.ao.port;

/**
 * Raised when a plan cannot be translated from or into XML.
 */
public class TranslationException extends Exception {

	private static final long serialVersionUID = 1L;

	public TranslationException(String message) {
		super(message);
	}

	public static TranslationException noValidPlan() {
		return new TranslationException("The document is no valid plan.");
	}
}
