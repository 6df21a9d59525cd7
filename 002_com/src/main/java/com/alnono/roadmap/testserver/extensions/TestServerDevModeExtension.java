/*
 * Allows dev mode unconditionally: isDevModeAllowed returns true on every call.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.mode.DevModeExtension;

import org.springframework.stereotype.Component;

@Component
public class TestServerDevModeExtension implements DevModeExtension {

    @Override
    public boolean isDevModeAllowed() {
        return true;
    }
}
