// Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapObject): a request
// element with its parameters, or an element of the answer with its child elements.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an element's namespace, name and properties as parallel name and value lists, read by
 * index or by the first property with a given name.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    public String getPropertyAsString(int index) {
        return values.get(index).toString();
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    public String getPropertySafelyAsString(String name) {
        int i = names.indexOf(name);
        if (i < 0 || values.get(i) == null) {
            return "";
        }
        return values.get(i).toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}
