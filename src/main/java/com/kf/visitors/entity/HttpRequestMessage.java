/*
 * Stores an HTTP request's headers and parameters as maps from a name to an array of values, gives
 * first-value and all-values lookups for each, and renders both maps as text through
 * arrayToString.
 */
package com.kf.visitors.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for storing HTTP request messages.
 *
 */
public class HttpRequestMessage {

    /**
     * Joins the array with the delimiter between elements and none at the ends; null or empty
     * input gives an empty string. Example: {"a","b","c"} with ',' gives "a,b,c".
     */
    public static String arrayToString(String[] ss, char delimiter) {
        String s;

        if ((ss == null) || (ss.length == 0)) {
            s = "";
        } else {
            StringBuilder buffer = new StringBuilder();

            for (int i = 0; i < ss.length; i++) {
                if (i > 0) {
                    buffer.append(delimiter);
                }
                buffer.append(ss[i]);
            }
            s = buffer.toString();
        }
        return s;
    }

    /**
     * Both maps are handed out directly by their getters, so callers fill them by putting entries;
     * lookups match the key exactly and are case-sensitive.
     */
    private Map<String, String[]> headers = new HashMap<String, String[]>();
    private Map<String, String[]> parameters = new HashMap<String, String[]>();

    public Map<String, String[]> getHeaders() {
        return headers;
    }

    public Map<String, String[]> getParameters() {
        return parameters;
    }

    public String getHeader(String name) {
        String[] values = headers.get(name);

        // Returns only the first value; a missing name gives null, while an empty array stored
        // under the name would throw ArrayIndexOutOfBoundsException.
        return (values == null) ? null : values[0];
    }

    public String[] getHeaderValues(String name) {
        return headers.get(name);
    }

    public String getParameter(String name) {
        String[] values = parameters.get(name);

        return (values == null) ? null : values[0];
    }

    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    public String getContext() {
        // Reads only the header keyed exactly "Context", so a differently cased key is not found.
        String[] context = headers.get("Context");

        return (context == null) ? null : context[0];
    }

    @Override
    public String toString() {
        // Headers are written before parameters, one "name: v1,v2" line each; within each map the
        // order is the HashMap's and is not fixed.
        StringBuilder buffer = new StringBuilder();

        for (Map.Entry<String, String[]> entry : headers.entrySet()) {
            buffer.append(entry.getKey()).append(": ").append(arrayToString(entry.getValue(), ',')).append("\n");
        }

        for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
            buffer.append(entry.getKey()).append(": ").append(arrayToString(entry.getValue(), ',')).append("\n");
        }
        return buffer.toString();
    }
}
