/*
 * JsonProtocol subtype with a no-argument constructor and one that forwards a command string.
 */
package eldania.protocol;

public class MessageProtocol extends JsonProtocol {
	public MessageProtocol() {

	}

	public MessageProtocol(String command) {
		super(command);
	}
}
