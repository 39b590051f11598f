/*
 * Holds one server action, a type plus an optional parameter, and renders it as a JSON object with
 * a name field and, when a parameter is set, a parameter array.
 */
package com.jalmerio.serviio.configuration.model;

public class Action {

    public ActionTypes actionType;
    public String parameter;

    public Action(ActionTypes actionType, String parameter) {
        this.actionType = actionType;
        this.parameter = parameter;
    }

    public String toJson() {
        if (parameter == null) {
            return new StringBuilder("{\"name\":\"").append(actionType.getString()).append("\"}").toString();
        }

        // The parameter is inserted verbatim between the brackets, so callers must pass ready-made
        // JSON text; e.g. "x" with its quotes yields "parameter": [ "x" ].
        return new StringBuilder("{\"name\":\"").append(actionType.getString()).append("\",").append("\"parameter\": [ ")
                .append(parameter).append(" ]}").toString();
    }
}
