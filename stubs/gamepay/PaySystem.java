package gamepay;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing service. It answers unpaid: nothing in the program can make isPayed()
 * true. The SMS purchase goes to send(), which refuses.
 */
public final class PaySystem {

	private static boolean payed = false;
	private static String picUrl;

	public static boolean isPayed() {
		return payed;
	}

	public static void setPicUrl(String url) {
		picUrl = url;
	}

	/**
	 * The pay request: the service is not reachable, so the answer is always unpaid.
	 */
	public static boolean pay() {
		System.out.println("PaySystem: payment refused (" + picUrl + ")");
		return payed;
	}

	/**
	 * An SMS purchase: refused.
	 */
	public static boolean send(String address, String text) {
		System.out.println("PaySystem: message to " + address + " refused");
		return false;
	}

	public static void exitGame(MIDlet midlet) {
		midlet.notifyDestroyed();
	}
}
