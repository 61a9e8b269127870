package com.symetra.soap;

import java.util.Vector;

/**
 * Builds SOAP 1.1 request documents.
 */
public class SOAPHelper {

    /**
     * The Body holds one element named after the operation, with one child element per parameter
     * in the given order. For example, "logESRBevent" with (event, "View") gives
     * ...&lt;soapenv:Body&gt;&lt;logESRBevent&gt;&lt;event&gt;View&lt;/event&gt;&lt;/logESRBevent&gt;...
     * Values are XML-escaped; a null value gives an empty element.
     */
    public static String makeSOAPDocument(String operation, Vector<Pair<String, String>> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        sb.append("<soapenv:Body><").append(operation).append('>');
        for (Pair<String, String> param : params) {
            sb.append('<').append(param.first).append('>');
            sb.append(escape(param.second));
            sb.append("</").append(param.first).append('>');
        }
        sb.append("</").append(operation).append("></soapenv:Body></soapenv:Envelope>");
        return sb.toString();
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
