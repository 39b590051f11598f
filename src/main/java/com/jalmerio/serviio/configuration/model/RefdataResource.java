/*
 * Wraps a list of name and value reference entries together with a RefdataType set by the caller,
 * which RefdataHelper reads to choose how entries become labels.
 */
package com.jalmerio.serviio.configuration.model;

import java.util.List;

public class RefdataResource extends Resource {

    public static class Refdata {

        public String name;
        public String value;
    }

    public List<Refdata> values;
    /**
     * Null until setRefdataType is called.
     */
    private RefdataType mRefdataType;

    public RefdataResource() {
    }

    public RefdataType getRefdataType() {
        return mRefdataType;
    }

    @Override
    public ResourceType getResourceType() {
        throw new IllegalArgumentException("getResourceType() is not applicable for RefdataResponse");
    }

    public void setRefdataType(RefdataType mRefdataType) {
        this.mRefdataType = mRefdataType;
    }
}
