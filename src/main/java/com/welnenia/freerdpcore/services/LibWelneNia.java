package com.welnenia.freerdpcore.services;

/**
 * Java side of the native RDP engine (libwelnenia-android). The engine's libraries are not
 * shipped with this build: GlobalApp's load fails and isWorked stays false.
 */
public class LibWelneNia {

	public static boolean isWorked = false;
	private static EventListener listener;

	public interface EventListener {
		void OnConnectionSuccess(int instance);

		void OnConnectionFailure(int instance);

		void OnDisconnecting(int instance);

		void OnDisconnected(int instance);

		void OnWebpCompress(int rawSize, int compSize);
	}

	public static void setEventListener(EventListener l) {
		listener = l;
	}

	public static native int newInstance();

	public static native void freeInstance(int inst);

	public static native boolean disconnect(int inst);

	// Called by the native engine.
	private static void OnConnectionSuccess(int inst) {
		if (listener != null) {
			listener.OnConnectionSuccess(inst);
		}
	}

	private static void OnConnectionFailure(int inst) {
		if (listener != null) {
			listener.OnConnectionFailure(inst);
		}
	}

	private static void OnDisconnecting(int inst) {
		if (listener != null) {
			listener.OnDisconnecting(inst);
		}
	}

	private static void OnDisconnected(int inst) {
		if (listener != null) {
			listener.OnDisconnected(inst);
		}
	}

	private static void OnWebpCompress(int rawSize, int compSize) {
		if (listener != null) {
			listener.OnWebpCompress(rawSize, compSize);
		}
	}
}
