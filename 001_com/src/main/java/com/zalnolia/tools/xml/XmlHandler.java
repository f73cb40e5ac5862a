package com.zalnolia.tools.xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 文档事件处理器
 */
public final class XmlHandler extends DefaultHandler {

	static HashMap cache;

	Attributes attributes;

	int depth;

	int elementCount;

	StringBuffer textBuffer;

	String currentTag;

	boolean inTextElement;

	XmlCallback callback;

	private final String decodeString(String str) {
		return null;
	}

	/**
	 * SAX may deliver one text node across several calls, and ch is valid only during the call, so
	 * copy out the range start to start+length.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void endDocument() {
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
	}

	public static Object lookup(String key) {
		return null;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
	}

}
