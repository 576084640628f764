/*
 * Parses an XML plist stream with a new SAX parser from the platform factory, sending its events
 * to the handler set beforehand; the result is then read from that handler. Parse and
 * configuration failures are wrapped in IllegalStateException, I/O failures pass through, and the
 * stream is closed in every case.
 */
package com.selvolin.cijian.live.utils.plist;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an XML plist from a stream into the handler set with setHandler.
 */
public class PListXMLParser {

    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public DefaultHandler getHandler() {
        return handler;
    }

    public void parse(InputStream in) throws IllegalStateException, IOException {
        // setHandler must be called before parse.
        if (handler == null) {
            throw new IllegalStateException("no handler set");
        }
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        } finally {
            in.close();
        }
    }
}
