package com.zalnolia.tools.xml;

/**
 * Callback of XmlHandler for the parsed document.
 */
public interface XmlCallback {
}
