// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a request element and its properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    public final String namespace;
    public final String name;
    public final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * ksoap2's SoapObject also offers addProperty(name, value); this stub accepts only a
     * PropertyInfo.
     */
    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }
}
