// Stand-in for the service registry client, which can't be had here: a service found in the registry.
package com.ralnoro.svcs.registry.client;

public interface RegisteredService {

    String getUrl();
}
