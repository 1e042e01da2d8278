/*
 * Supplies the Cling Android UPnP service with a configuration whose registry maintenance interval
 * is 7000 milliseconds, built in createRegistryConfiguration so that a subclass can override that
 * step.
 */
package com.mileria.manager;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return createRegistryConfiguration();
    }

    protected AndroidUpnpServiceConfiguration createRegistryConfiguration() {
        return new AndroidUpnpServiceConfiguration() {

            @Override
            public int getRegistryMaintenanceIntervalMillis() {
                return 7000;
            }

        };
    }

}
