/*
 * Enumerates the actions the app can send, each bound to the wire name that Action.toJson writes
 * into the JSON name field.
 */
package com.jalmerio.serviio.configuration.model;

public enum ActionTypes {

    UPDATE_METADATA("forceVideoFilesMetadataUpdate"),
    UPDATE_LIBRARY("forceLibraryRefresh"),
    UPDATE_ONLINE_RESOURCE("forceOnlineResourceRefresh"),
    SERVER_START("startServer"),
    SERVER_STOP("stopServer"),
    SERVER_EXIT("exitServiio"),
    SERVICE_ADVERTISE("advertiseService"),
    CHECK_STREAM_URL("checkStreamUrl"),
    CHECK_PORT_MAPPING("checkPortMapping"),
    CHECK_SSK_PORT_MAPPING("checkSSLPortMapping");

    private final String string;

    ActionTypes(String name) {
        this.string = name;
    }

    /**
     * Returns the wire name given in the constant's declaration, not the Java constant name; e.g.
     * SERVER_EXIT gives exitServiio.
     */
    public final String getString() {
        return string;
    }
}
