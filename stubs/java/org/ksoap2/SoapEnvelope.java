// A stand-in for the ksoap2 library (org.ksoap2.SoapEnvelope): only what the app's callers use.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public int version;
	public String encodingStyle;
	/** The request object the transport sends. */
	public Object bodyOut;
	/** The reply's first Body element, as a SoapObject tree. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
