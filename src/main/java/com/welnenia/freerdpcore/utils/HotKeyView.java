package com.welnenia.freerdpcore.utils;

/**
 * The RDP session's hot-key bar; the application keeps its listener.
 */
public class HotKeyView {

	public interface HotKeyListener {
	}
}
