// Stand-in for the service registry, which can't be had here: reads each service's URL from the
// settings, under "serviceRegistry." and the interface name; null when none is registered.
package com.ralnoro.svcs.registry.client;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class SettingsServiceRegistry implements ServiceRegistryInterface {

    @Autowired
    private Environment environment;

    @Override
    public RegisteredService getServiceByInterface(String interfaceName) {
        String url = environment.getProperty("serviceRegistry." + interfaceName);
        return url == null ? null : () -> url;
    }
}
