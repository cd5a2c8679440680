// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts one SOAP 1.1 envelope over
// HttpURLConnection and reads the first child element of the reply element as text.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // Whatever SOAP version the envelope carries, this stub always writes a SOAP 1.1 envelope,
        // and it writes each property of bodyOut as flat text, whereas ksoap2 serializes by the
        // envelope's version and handles nested objects.
        byte[] request = writeEnvelope((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int code = c.getResponseCode();
            boolean ok = code / 100 == 2;
            InputStream in = ok ? c.getInputStream() : c.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream body = in) {
                envelope.bodyIn = readBody(body);
            } catch (XmlPullParserException e) {
                if (ok) {
                    throw e;
                }
                throw new IOException("HTTP " + code);
            }
            if (!ok && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP " + code);
            }
        } finally {
            c.disconnect();
        }
    }

    private static String writeEnvelope(SoapObject body) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
        sb.append('<').append(body.name).append(" xmlns=\"").append(escape(body.namespace)).append("\">");
        for (PropertyInfo p : body.properties) {
            sb.append('<').append(p.getName()).append('>');
            if (p.getValue() != null) {
                sb.append(escape(String.valueOf(p.getValue())));
            }
            sb.append("</").append(p.getName()).append('>');
        }
        sb.append("</").append(body.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** Returns the reply element's first child as a SoapPrimitive, a SoapFault, or null if there is none. */
    private static Object readBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.getEventType() != XmlPullParser.START_TAG || !"Body".equals(p.getName())) {
                continue;
            }
            if (p.nextTag() != XmlPullParser.START_TAG) {
                return null;
            }
            if ("Fault".equals(p.getName())) {
                String faultstring = null;
                while (p.next() != XmlPullParser.END_TAG || !"Fault".equals(p.getName())) {
                    if (p.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
                        faultstring = p.nextText();
                    }
                }
                return new SoapFault(faultstring);
            }
            // Only the first child of the reply element is kept, as its text, and any further or
            // nested children are dropped, unlike ksoap2, which parses the whole reply.
            return p.nextTag() == XmlPullParser.START_TAG ? new SoapPrimitive(p.nextText()) : null;
        }
        throw new XmlPullParserException("No SOAP Body in the reply");
    }
}
