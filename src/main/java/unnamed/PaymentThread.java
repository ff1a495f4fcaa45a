package unnamed;

import gamepay.PaySystem;

/**
 * Asks the billing service for payment. The canvas polls PaySystem.isPayed() itself, so the
 * thread only makes the request; one request runs at a time.
 */
public final class PaymentThread extends Thread {

	private static boolean running;

	public PaymentThread(GameCanvas canvas) {
	}

	public synchronized void start() {
		if (!running) {
			running = true;
			super.start();
		}
	}

	public void run() {
		PaySystem.pay();
		running = false;
	}
}
