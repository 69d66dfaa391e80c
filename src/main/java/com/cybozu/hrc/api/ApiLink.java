/*
 * Sends one SOAP 1.1 request per call and returns the response as text. access first resolves the
 * endpoint URL, SOAP action and namespace from the caller class's simple name. It then builds the
 * request from the parameter map, posts it over HTTP and stringifies the envelope's response. The
 * action and namespace are held in fields between these steps, and each call on an instance
 * overwrites them.
 */
package com.cybozu.hrc.api;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * API
 * 
 */
public class ApiLink {

    /**
     * Set by getServiceURI on each access call and null until a recognised class name has been
     * seen.
     */
    private String mSoapAction = null;
    private String mNameSpace = null;

    public Object access(Class<?> clz, String operationName,
            Map<String, String> params) throws Exception {
        // Must run before the SoapObject is built, because it sets the mNameSpace and mSoapAction
        // that the next lines read.
        String serviceURI = getServiceURI(clz);
        SoapObject request = new SoapObject(mNameSpace, operationName);
        // Each map entry becomes a string property named by its key; with a HashMap the property
        // order is unspecified.
        for (String key : params.keySet()) {
            request.addProperty(key, params.get(key));
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        AndroidHttpTransport httpTransportSE = new AndroidHttpTransport(serviceURI);
        try {
            httpTransportSE.call(mSoapAction, envelope);
        } catch (Exception e) {
            // Logs the failure and rethrows it, so callers still receive the original exception.
            e.printStackTrace();
            throw e;
        }
        return envelope.getResponse().toString();
    }

    /**
     * Matching is exact on the simple name, so a subclass or any other class falls through to an
     * empty URI, and the action and namespace from the previous call stay in place. SinaApi and
     * QQApi share one action and namespace and differ only by URL.
     */
    private String getServiceURI(Class<?> clz) {
        String strUri = "";
        String className = clz.getSimpleName();
        if (className.equals("SinaApi")) {
            mSoapAction = "urn:sina_weiboAction";
            mNameSpace = "urn:sinaweibo";
           strUri = "http://www.service-host.example/Schedule/service/weiboapiserver_v3.php?wsdl";
        } else if (className.equals("QQApi")) {
            mSoapAction = "urn:sina_weiboAction";
            mNameSpace = "urn:sinaweibo";
            strUri = "http://www.service-host.example/Schedule/service/weiboapiserver_qq.php?wsdl";
        } else if (className.equals("ScheduleApi")) {
            mSoapAction = "urn:scheduleAction";
            mNameSpace = "urn:schedule";
            strUri = "http://www.service-host.example/Schedule/service/scheduleserver_v3.php?wsdl";
        }else if (className.equals("ScoreApi")) {
            mSoapAction = "urn:scoreAction";
            mNameSpace = "urn:score";
            strUri = "http://www.service-host.example/Schedule/service/scoreserver_v2.php?wsdl";
        } else if(className.equals("MobileMsgApi")){
            mSoapAction = "urn:mobile_msgAction";
            mNameSpace = "urn:mobile_msg";
            strUri = "http://www.service-host.example/Schedule/service/mobilemsgserver.php?wsdl";
        }else if(className.equals("WXApi")){
            mSoapAction = "urn:wxAction";
            mNameSpace = "urn:wx";
            strUri = "http://www.service-host.example/Schedule/service/wxserver.php?wsdl";
        }

        return strUri;
    }

}
