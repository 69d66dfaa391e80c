/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no served repository holds: only the
 * members the app's api/ApiLink uses. POSTs a SOAP 1.1 envelope over HttpURLConnection and keeps
 * the text of the answer's return element (first child of the operation's response element).
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AndroidHttpTransport {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] body = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            in.close();
            Element soapBody = (Element) doc.getElementsByTagNameNS(SOAP_NS, "Body").item(0);
            Element op = firstElement(soapBody);
            if (op == null) {
                throw new IOException("empty SOAP body");
            }
            // A SOAP fault becomes a plain IOException carrying the fault's text, while ksoap2
            // throws a SoapFault (also an IOException) with its faultcode and faultstring filled
            // in.
            if ("Fault".equals(op.getLocalName()) && SOAP_NS.equals(op.getNamespaceURI())) {
                throw new IOException("SOAP fault: " + op.getTextContent());
            }
            Element ret = firstElement(op);
            // getResponse then gives the return element's text as a String, while ksoap2 gives a
            // parsed SoapPrimitive or SoapObject.
            envelope.setResponse(ret == null ? null : ret.getTextContent());
        } finally {
            conn.disconnect();
        }
    }

    private static Element firstElement(Node parent) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }
}
