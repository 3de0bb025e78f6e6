package com.welnenia.freerdpcore.services;

/**
 * Access to the manual bookmarks of BookmarkDB.
 */
public class ManualBookmarkGateway {
	private final BookmarkDB bookmarkDB;

	public ManualBookmarkGateway(BookmarkDB bookmarkDB) {
		this.bookmarkDB = bookmarkDB;
	}
}
