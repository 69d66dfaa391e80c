/*
 * Stand-in for the ksoap2 library (org.ksoap2), which no served repository holds: only the
 * members the app's api/ApiLink uses. The SOAP version constant.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
}
