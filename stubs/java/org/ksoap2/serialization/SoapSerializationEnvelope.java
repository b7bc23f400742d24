// A stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
