/*
 * SAX callbacks build a PList tree of Array and String nodes. A stack of open arrays decides where
 * each new value goes: add puts it into the innermost open array, or makes it the root when none
 * is open. String text is gathered across characters calls between the string element's start and
 * end. The PList is created when the plist element closes. Any other element name stops parsing
 * with a SAXException.
 */
package com.selvolin.cijian.live.utils.plist;

import com.selvolin.cijian.live.utils.plist.domain.Array;
import com.selvolin.cijian.live.utils.plist.domain.PList;
import com.selvolin.cijian.live.utils.plist.domain.PListObject;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that builds the PList from &lt;array&gt; and &lt;string&gt; elements.
 */
public class PListXMLHandler extends DefaultHandler {

    private PList plist;
    private PListObject root;
    private final Deque<Array> arrays = new ArrayDeque<Array>();
    private StringBuilder text;

    public PList getPlist() {
        return plist;
    }

    /** The plist DTD is not fetched. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity reads as empty input, so the DTD named by systemId is not read.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startDocument() {
        // Resets so that a handler reused for another document starts empty.
        plist = null;
        root = null;
        arrays.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // localName is empty when the parser is not namespace-aware, so qName is used then.
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("array")) {
            Array array = new Array();
            // Added to its parent before being pushed, so nested arrays attach to the enclosing
            // one and a top-level array becomes the root.
            add(array);
            arrays.push(array);
        } else if (name.equals("string")) {
            text = new StringBuilder();
        } else if (!name.equals("plist")) {
            throw new SAXException("plist element not supported: " + name);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (text != null) {
            // SAX may split one text run over several calls; when no string is open, text such as
            // whitespace between elements is ignored.
            text.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("array")) {
            arrays.pop();
        } else if (name.equals("string")) {
            add(new com.selvolin.cijian.live.utils.plist.domain.String(text.toString()));
            text = null;
        } else if (name.equals("plist")) {
            // With no value seen the root is null; a later top-level value replaces an earlier
            // root.
            plist = new PList(root);
        }
    }

    private void add(PListObject value) {
        if (arrays.isEmpty()) {
            root = value;
        } else {
            arrays.peek().add(value);
        }
    }
}
