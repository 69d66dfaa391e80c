/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no served repository holds: only the
 * members the app's api/ApiLink uses. A SOAP operation: its namespace, name and properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new String[] { name, value == null ? "" : value.toString() });
        return this;
    }
}
