package com.welnenia.freerdpcore.application;

import com.welnenia.freerdpcore.domain.BookmarkBase;

/**
 * One RDP session of the native engine, known by its instance; the engine connects it to the
 * bookmark it was created for.
 */
public class SessionState {
	private final int instance;

	public SessionState(int instance, BookmarkBase bookmark) {
		this.instance = instance;
	}

	public int getInstance() {
		return instance;
	}
}
