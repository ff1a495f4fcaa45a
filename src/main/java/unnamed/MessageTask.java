package unnamed;

import gamepay.PaySystem;

/**
 * Sends one purchase message on its own thread and reports the outcome through
 * MessageSender.setState: 1 sent, 2 refused.
 */
public final class MessageTask implements Runnable {

	private final String address;
	private final String text;

	public MessageTask(String address, String text) {
		this.address = address;
		this.text = text;
		new Thread(this).start();
	}

	public void run() {
		MessageSender.setState((short) (PaySystem.send(address, text) ? 1 : 2));
	}
}
