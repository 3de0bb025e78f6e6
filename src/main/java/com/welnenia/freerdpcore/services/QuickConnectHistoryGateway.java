package com.welnenia.freerdpcore.services;

/**
 * Access to the quick-connect history of HistoryDB.
 */
public class QuickConnectHistoryGateway {
	private final HistoryDB historyDB;

	public QuickConnectHistoryGateway(HistoryDB historyDB) {
		this.historyDB = historyDB;
	}
}
