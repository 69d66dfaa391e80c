/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no served repository holds: only the
 * members the app's api/ApiLink uses. Writes a SOAP 1.1 request and holds the answer's return value.
 */
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {

    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    /** The XML text of the request envelope. */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append("<ns:").append(request.name).append(" xmlns:ns=\"").append(escape(request.namespace)).append("\">");
        for (String[] p : request.properties) {
            sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        sb.append("</ns:").append(request.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Sets the value getResponse gives. */
    public void setResponse(Object response) {
        this.response = response;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
