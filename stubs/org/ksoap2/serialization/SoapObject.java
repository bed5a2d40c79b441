/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not served on Maven Central):
 * a named element of a namespace with ordered properties. Requests are built from it and complex
 * answer elements are read into it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	protected String namespace;
	protected String name;
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	String getNamespace() {
		return namespace;
	}

	String getName() {
		return name;
	}

	int getPropertyCount() {
		return values.size();
	}

	String getPropertyName(int index) {
		return names.get(index);
	}

	Object getProperty(int index) {
		return values.get(index);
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
