// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry here).
// Holds the outgoing body and the parsed reply of one SOAP 1.1 call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    /** The reply: a SoapPrimitive, a SoapFault, or null when the reply element was empty. */
    public Object bodyIn;
}
