/*
 * Lists the server's online plugins by name and version.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.ArrayList;
import java.util.List;

public class OnlinePluginsResource extends Resource {

    public static class OnlinePlugin {

        /**
         * Stays 1 unless it is assigned otherwise.
         */
        public int version = 1;
        public String name;
    }

    /**
     * Starts as an empty list, so it is non-null unless reassigned.
     */
    public List<OnlinePlugin> plugins = new ArrayList<>();

    public OnlinePluginsResource() {
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.ONLINE_PLUGINS;
    }
}
