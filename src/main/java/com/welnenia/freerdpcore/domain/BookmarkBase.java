package com.welnenia.freerdpcore.domain;

import java.io.Serializable;

/**
 * An RDP connection target: host, port and account.
 */
public class BookmarkBase implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String label;
	public String hostname;
	public int port = 3389;
	public String username;
	public String password;
}
