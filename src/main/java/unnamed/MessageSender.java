/*
 * Builds a message string from a code chosen by a byte and the application's "key" property, and
 * keeps it in static fields. resetState sets the state to 0 and hands the stored destination and
 * text to a new MessageTask, so sendMessage must run first for that text to be filled.
 */
package unnamed;

import com.hf.base.GameMidlet;

import javax.microedition.midlet.MIDlet;

public final class MessageSender {
	public static void resetState() {
		currentState = 0;
		new MessageTask(destId, messageText);
	}

	public static void sendMessage(byte byte0) {
		String s = "";
		// Only 1, 3, 5 and 7 select an entry of codes.
		switch (byte0) {
		case 1:
			s = codes[0];
			break;

		case 3:
			s = codes[1];
			break;

		case 5:
			s = codes[2];
			break;

		case 7:
			s = codes[3];
			break;
		}
		String s1 = ((MIDlet) GameMidlet.instance).getAppProperty("key");
		// A missing or empty property resets appKey, so no key from an earlier call carries over.
		if (s1 != null && !"".equals(s1))
			appKey = s1;
		else
			appKey = "";
		messageText = (new StringBuffer("12C00001")).append(s).append("1000").append("000000000000").append("")
				.append("0000000000000000").append(appKey).toString();
		System.out.println((new StringBuffer("messageCnt:=")).append(messageText).toString());
		System.out.println((new StringBuffer("destID:=")).append(destId).toString());
	}

	public static void setState(short word0) {
		currentState = word0;
	}

	public static short getState() {
		return currentState;
	}

	private static String destId = "";
	private static String messageText = "";
	private static short currentState = -1;
	private static String codes[] = { "", "", "", "" };
	private static String appKey = "";
}
