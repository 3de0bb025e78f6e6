package com.welnenia.freerdpcore.domain;

import android.graphics.Bitmap;

import com.welnenia.freerdpcore.application.SessionState;
import com.welvobex.sslvpn.development.model.ServiceRDP;

/**
 * An open RDP session as the session list shows it: the engine session, the RDP service it
 * belongs to, its id and its last preview.
 */
public class WsdpSession {
	private final SessionState session;
	private final ServiceRDP serviceRdp;
	private final int id;
	/** Drawn by the native engine, which this build does not ship. */
	private Bitmap preview;

	public WsdpSession(SessionState session, ServiceRDP serviceRdp, int id) {
		this.session = session;
		this.serviceRdp = serviceRdp;
		this.id = id;
	}

	public SessionState getSession() {
		return session;
	}

	public ServiceRDP getServiceRdp() {
		return serviceRdp;
	}

	public int getId() {
		return id;
	}

	public Bitmap getPreview() {
		return preview;
	}
}
