package unnamed;

/**
 * The paid-item purchase of ForgeScene state 21: the item's code goes out as a purchase message.
 */
public final class ShopDialog {

	public static void open(int item, int page, int icon, int text, byte code) {
		MessageSender.sendMessage(code);
		MessageSender.resetState();
	}
}
