/*
 * Parses XML with the platform SAX parser into an XmlHandler. Checks the static lookup of each
 * leaf element's text, and the handler's element count and final depth. Checks that a new parse
 * discards the results of an earlier one.
 */
package com.zalnolia.tools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

public class XmlHandlerTest {

    private static XmlHandler parse(String xml) throws Exception {
        XmlHandler handler = new XmlHandler();
        SAXParserFactory.newInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void theTextOfEachLeafElementIsLookedUpByItsName() throws Exception {
        XmlHandler handler = parse("<config><server> quote.example </server><port>8080</port>"
                + "<title>A &amp; B<![CDATA[ <C>]]></title></config>");

        assertEquals("quote.example", XmlHandler.lookup("server"));
        assertEquals("8080", XmlHandler.lookup("port"));
        // The title's text arrives as an entity, plain text and a CDATA section, which are joined
        // into "A & B" plus " <C>". Whitespace is trimmed only at the two ends, as with the server
        // value.
        assertEquals("A & B <C>", XmlHandler.lookup("title"));
        // Four elements are counted: config, server, port and title.
        assertEquals(4, handler.elementCount);
        assertEquals(0, handler.depth);
    }

    @Test
    public void elementsHoldingElementsAndElementsOfAnEarlierDocumentAreNotKept() throws Exception {
        parse("<old><server>a</server></old>");
        parse("<config><group>text <port>1</port> more</group></config>");

        assertNull(XmlHandler.lookup("server"));
        assertNull(XmlHandler.lookup("group"));
        assertNull(XmlHandler.lookup("config"));
        assertEquals("1", XmlHandler.lookup("port"));
    }
}
