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
		if (inTextElement) {
			textBuffer.append(ch, start, length);
		}
	}

	@Override
	public void endDocument() {
	}

	/**
	 * An element that holds no elements stores its trimmed text under its name.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		depth--;
		if (inTextElement) {
			cache.put(qName, textBuffer.toString().trim());
			inTextElement = false;
		}
	}

	/**
	 * The text of the last element named key in the last document parsed, null if none.
	 */
	public static Object lookup(String key) {
		return cache == null ? null : cache.get(key);
	}

	@Override
	public void startDocument() {
		cache = new HashMap();
		depth = 0;
		elementCount = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		depth++;
		elementCount++;
		currentTag = qName;
		textBuffer = new StringBuffer();
		inTextElement = true;
	}

}
