package com.alnono.roadmap.common.handlers.common.violations;

import java.util.Arrays;
import java.util.List;

/**
 * A problem found while carrying out a request: its type ("error", "warning" or "raw"), its
 * message key (or, for "raw", the message itself) and the values the message names.
 */
public interface ViolationMessage {

    String getViolationType();

    String getMessage();

    List<String> getArguments();

    class Impl implements ViolationMessage {

        private final String violationType;
        private final String id;
        private final List<String> arguments;

        public Impl(String violationType, String id, String... arguments) {
            this.violationType = violationType;
            this.id = id;
            this.arguments = Arrays.asList(arguments);
        }

        @Override
        public String getViolationType() {
            return violationType;
        }

        @Override
        public String getMessage() {
            return id;
        }

        @Override
        public List<String> getArguments() {
            return arguments;
        }

        @Override
        public String toString() {
            return violationType + ": " + id + " " + arguments;
        }
    }
}
