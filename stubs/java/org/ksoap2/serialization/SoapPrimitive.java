// A stand-in for the ksoap2 library (org.ksoap2.serialization.SoapPrimitive): a text leaf of a reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String namespace, name, value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
