// Stand-in for the service registry client, which can't be had here: looks a service up by the interface it offers.
package com.ralnoro.svcs.registry.client;

public interface ServiceRegistryInterface {

    RegisteredService getServiceByInterface(String interfaceName);
}
