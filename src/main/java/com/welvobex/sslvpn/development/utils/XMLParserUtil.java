/*
 * Reads the gateway's version files with Android's pull parser: getUpdateInfo fills a VersionInfo
 * from whichever known tags appear, and getUpdateName returns the first versionName. Both open
 * their input through open(), which chooses between a UTF-8 stream and a string, and both turn any
 * parse or number error into null.
 */
package com.welvobex.sslvpn.development.utils;

import android.util.Xml;

import com.welvobex.sslvpn.development.model.VersionInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;

/**
 * Reads the gateway's version files:
 * sslvpn-version.xml: &lt;update&gt;&lt;versionCode/&gt;&lt;isUpdate/&gt;&lt;updateMessage/&gt; (Base64)
 * &lt;apkName/&gt;&lt;package_name/&gt;&lt;/update&gt;; android-version.xml: &lt;versionName/&gt;.
 */
public class XMLParserUtil {

	/** Parses the stream, or the text when the stream is null; null when it can't be read. */
	public static VersionInfo getUpdateInfo(InputStream is, String xml) {
		try {
			XmlPullParser parser = open(is, xml);
			VersionInfo info = new VersionInfo();
			// Tags are matched by name at any depth and unknown ones are skipped; a repeated tag
			// overwrites the earlier value, and an absent one leaves the field at its default, 0
			// or null.
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if ("versionCode".equals(name)) {
					// A non-numeric or empty value throws NumberFormatException, which makes the
					// whole result null rather than a partly filled object.
					info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
				} else if ("isUpdate".equals(name)) {
					info.setIsUpdate(Integer.parseInt(parser.nextText().trim()));
				} else if ("updateMessage".equals(name)) {
					info.setUpdateMessage(parser.nextText().trim());
				} else if ("apkName".equals(name)) {
					info.setApkName(parser.nextText().trim());
				} else if ("package_name".equals(name)) {
					info.package_name_gateway = parser.nextText().trim();
				}
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** The versionName of android-version.xml; null when it can't be read. */
	public static String getUpdateName(InputStream is) {
		try {
			XmlPullParser parser = open(is, null);
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "versionName".equals(parser.getName())) {
					// Returns on the first match, so later versionName tags are ignored; if none
					// is found the loop reaches END_DOCUMENT and the method returns null.
					return parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	private static XmlPullParser open(InputStream is, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// The stream wins when both are given; with both null, StringReader throws
		// NullPointerException, which the callers catch and report as null.
		if (is != null) {
			parser.setInput(is, "UTF-8");
		} else {
			parser.setInput(new StringReader(xml));
		}
		return parser;
	}
}
