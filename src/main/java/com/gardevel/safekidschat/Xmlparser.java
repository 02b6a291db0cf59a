/*
 * Reads back end replies without throwing: every step turns a failure into an empty result.
 * getXmlFromUrl gives "", getDomElement turns "" or bad XML into null, and getValue gives "" for a
 * null element or a missing tag. A caller can therefore chain the three and check only for empty
 * results.
 */
package com.gardevel.safekidschat;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches a back end reply as text and reads XML replies through the DOM.
 */
public class Xmlparser {

	private static final String TAG = "Xmlparser";
	/**
	 * Used for both the connect and the read, so each connect or read wait is capped at 30000 ms.
	 */
	private static final int TIMEOUT_MS = 30000;

	/**
	 * The body of an HTTP GET of url, or "" when the request fails.
	 */
	public String getXmlFromUrl(final String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		return fetch(url);
	}

	private String fetch(String url) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Collects raw bytes in 4 KB blocks and decodes once at the end, so a multi-byte UTF-8
			// character split across two blocks is still decoded correctly.
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "request failed: " + url, e);
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The parsed document, or null when xml is empty or not well formed.
	 */
	public Document getDomElement(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// report errors by the exception only, not on stderr
			db.setErrorHandler(new DefaultHandler());
			// Trimming drops leading whitespace, which would otherwise make a reply that starts
			// with an XML declaration fail to parse.
			InputSource is = new InputSource(new StringReader(xml.trim()));
			return db.parse(is);
		} catch (Exception e) {
			Log.e(TAG, "not parsed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The text of the first element named tagName inside item, or "" when there is none.
	 */
	public String getValue(Element item, String tagName) {
		if (item == null || tagName == null) {
			return "";
		}
		// Matches descendants at any depth in document order, so item(0) is the first such
		// element, whether nested or not.
		NodeList nodes = item.getElementsByTagName(tagName);
		if (nodes.getLength() == 0) {
			return "";
		}
		return getElementValue(nodes.item(0));
	}

	// joins the text children of elem
	private String getElementValue(Node elem) {
		StringBuilder value = new StringBuilder();
		// An empty element such as <a/> gives "".
		if (elem != null && elem.hasChildNodes()) {
			// Only direct text and CDATA children are joined, and text inside child elements is
			// left out. For example, <a>x<b>y</b>z</a> gives "xz".
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE
						|| child.getNodeType() == Node.CDATA_SECTION_NODE) {
					value.append(child.getNodeValue());
				}
			}
		}
		return value.toString();
	}
}
