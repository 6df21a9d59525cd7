/*
 * License extension that calls LicenseData.createValid() on every request and returns its result.
 */
package com.alnono.roadmap.testserver.extensions;

import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;

import org.springframework.stereotype.Component;

@Component
public class TestServerLicenseExtension implements LicenseExtension {

    @Override
    public LicenseData getLicenseData() {
        return LicenseData.createValid();
    }
}
