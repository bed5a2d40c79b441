/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not served on
 * Maven Central). Writes bodyOut (a SoapObject) as a SOAP 1.1 request and reads the answer's Body into
 * bodyIn: its first element becomes a SoapObject whose properties are the child elements (text for
 * simple ones, SoapObject for complex ones); a Fault becomes a SoapFault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the request XML by string concatenation and reads the answer with a namespace-aware DOM
 * parser, in the order setOutputSoapObject, then createRequestData and parse (both called by the
 * transport), then getResponse. Unlike ksoap2, which by default writes an xsi:type attribute on
 * each request property, this stub writes none.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** true: the method's properties are written in its namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The answer: null when there is none or it is empty, the one property's value when there is
	 * one, else a Vector of the values. A Fault answer is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject result = (SoapObject) bodyIn;
		if (result.getPropertyCount() == 0) {
			return null;
		}
		if (result.getPropertyCount() == 1) {
			return result.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < result.getPropertyCount(); i++) {
			all.add(result.getProperty(i));
		}
		return all;
	}

	@Override
	public byte[] createRequestData() throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\">");
		sb.append("<soap:Body>");
		if (bodyOut instanceof SoapObject) {
			writeObject(sb, (SoapObject) bodyOut, true);
		} else if (bodyOut != null) {
			throw new IOException("Cannot serialize: " + bodyOut);
		}
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes("UTF-8");
	}

	private void writeObject(StringBuilder sb, SoapObject object, boolean top) {
		String ns = object.getNamespace() == null ? "" : object.getNamespace();
		if (top && !dotNet) {
			// the method qualified by a prefix, its properties unqualified
			sb.append("<n0:").append(object.getName()).append(" xmlns:n0=\"").append(escape(ns)).append("\">");
		} else if (top || dotNet) {
			sb.append('<').append(object.getName()).append(" xmlns=\"").append(escape(ns)).append("\">");
		} else {
			sb.append('<').append(object.getName()).append('>');
		}
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
			} else if (value instanceof SoapObject) {
				sb.append('<').append(name).append('>');
				writeObject(sb, (SoapObject) value, false);
				sb.append("</").append(name).append('>');
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append(top && !dotNet ? "</n0:" : "</").append(object.getName()).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());	// errors are thrown, not printed
			doc = builder.parse(in);
		} catch (ParserConfigurationException e) {
			throw new XmlPullParserException(e.toString());
		} catch (SAXException e) {
			throw new XmlPullParserException(e.toString());
		}
		Element envelope = doc.getDocumentElement();
		Element body = null;
		if (envelope != null && "Envelope".equals(envelope.getLocalName()) && ENV.equals(envelope.getNamespaceURI())) {
			for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
				if ("Body".equals(e.getLocalName()) && ENV.equals(e.getNamespaceURI())) {
					body = e;
				}
			}
		}
		if (body == null) {
			throw new XmlPullParserException("expected a SOAP 1.1 Envelope with a Body");
		}
		Element first = firstElement(body);
		if (first == null) {
			bodyIn = null;
		} else if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
			bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
		} else {
			bodyIn = readObject(first);
		}
	}

	private static SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Element e = firstElement(element); e != null; e = nextElement(e)) {
			if ("true".equals(e.getAttributeNS(XSI, "nil"))) {
				object.addProperty(e.getLocalName(), null);
			} else if (firstElement(e) != null) {
				object.addProperty(e.getLocalName(), readObject(e));
			} else {
				// A simple answer element becomes a plain String here, while ksoap2 gives a
				// SoapPrimitive, so casting getResponse() to SoapPrimitive throws
				// ClassCastException against this stub.
				object.addProperty(e.getLocalName(), e.getTextContent());
			}
		}
		return object;
	}

	private static String childText(Element parent, String localName) {
		for (Element e = firstElement(parent); e != null; e = nextElement(e)) {
			if (localName.equals(e.getLocalName())) {
				return e.getTextContent();
			}
		}
		return null;
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}
}
