/*
 * Pulls the text of a result element out of a SOAP response during a SAX parse. builder collects
 * character data and is cleared at every start and end tag, so at an end tag it holds only the
 * text since the previous tag. When the ending element's local name matches one of three result
 * names, ignoring case, that text becomes the payload. If several match, the last one wins. With
 * no match, getPayload returns the empty string that startDocument set.
 */
package com.symetra.esrb;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SOAPHandler extends DefaultHandler {
    private static final String SHOW_RESULTS_RETURN = "showResultsReturn";
    private static final String SHOW_RESULTS_PAGING_RETURN = "showResultsWithPagingReturn";
    private static final String SHOW_RESULTS_MORE_RETURN = "showResultsWithMoreParametersReturn";


    private StringBuilder builder;

    private String soapPayload;

    public String getPayload() { return soapPayload; }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        soapPayload = "";
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // The text before an element is not part of it.
        builder.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Matching uses localName, which SAX fills only when the parser is namespace-aware.
        if (localName.equalsIgnoreCase(SHOW_RESULTS_RETURN) || localName.equalsIgnoreCase(SHOW_RESULTS_PAGING_RETURN) || localName.equalsIgnoreCase(SHOW_RESULTS_MORE_RETURN)) {
            soapPayload = builder.toString();
        }
        builder.setLength(0);
    }

}
