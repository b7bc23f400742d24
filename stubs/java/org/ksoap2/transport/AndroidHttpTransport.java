// A stand-in for the ksoap2 library (org.ksoap2.transport.AndroidHttpTransport): SOAP 1.1 over HTTP.
// When the system property soap.endpoint is set (e.g. http://127.0.0.1) it replaces the scheme, host
// and port of the URL given; the path is kept.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AndroidHttpTransport {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * debug is kept but never read here; ksoap2's transport with debug set keeps requestDump and
	 * responseDump, which this stub lacks.
	 */
	public boolean debug;
	private final String url;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		URL target = new URL(url);
		// Only this stub reads the soap.endpoint property; ksoap2 itself connects to the URL as
		// given.
		String endpoint = System.getProperty("soap.endpoint");
		if (endpoint != null && endpoint.length() > 0) {
			target = new URL(new URL(endpoint), target.getFile());
		}
		HttpURLConnection c = (HttpURLConnection) target.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", soapAction);
		OutputStream out = c.getOutputStream();
		// Only bodyOut is written, as untyped text elements; the envelope's version, encodingStyle
		// and dotNet fields are ignored here, unlike ksoap2.
		out.write(request((SoapObject) envelope.bodyOut));
		out.close();
		int code = c.getResponseCode();
		InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
		byte[] reply = in == null ? new byte[0] : readAll(in);
		c.disconnect();
		Element body = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(reply));
			body = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
		} catch (Exception e) {
			if (code < 400) {
				throw e;
			}
		}
		Element first = body == null ? null : firstChild(body);
		if (first != null && "Fault".equals(first.getLocalName())) {
			// A fault becomes a plain IOException here, where ksoap2 throws a SoapFault.
			throw new IOException("SoapFault - faultcode: '" + text(first, "faultcode") + "' faultstring: '"
					+ text(first, "faultstring") + "'");
		}
		if (code >= 400) {
			throw new IOException("HTTP request failed, HTTP status: " + code);
		}
		if (first == null) {
			throw new IOException("No SOAP Body in the reply");
		}
		SoapObject in0 = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		fill(in0, first);
		envelope.bodyIn = in0;
	}

	private static byte[] request(SoapObject o) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element env = doc.createElementNS(SOAP_NS, "soap:Envelope");
		doc.appendChild(env);
		Element body = doc.createElementNS(SOAP_NS, "soap:Body");
		env.appendChild(body);
		Element op = doc.createElementNS(o.getNamespace(), o.getName());
		body.appendChild(op);
		for (int i = 0; i < o.getPropertyCount(); i++) {
			Element p = doc.createElementNS(o.getNamespace(), o.getPropertyName(i));
			Object v = o.getProperty(i);
			if (v != null) {
				p.setTextContent(v.toString());
			}
			op.appendChild(p);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		return out.toByteArray();
	}

	/** Adds e's child elements to o: text leaves as primitives, the rest as objects named anyType. */
	private static void fill(SoapObject o, Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) n;
			Object value;
			if (firstChild(child) == null && child.getTextContent().length() > 0) {
				value = new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(), child.getTextContent());
			} else {
				SoapObject so = new SoapObject(child.getNamespaceURI(), "anyType");
				fill(so, child);
				value = so;
			}
			o.addProperty(child.getLocalName(), value);
		}
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e, String name) {
		Node n = e.getElementsByTagName(name).item(0);
		return n == null ? "" : n.getTextContent();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int r; (r = in.read(b)) > 0;) {
			out.write(b, 0, r);
		}
		in.close();
		return out.toByteArray();
	}
}
