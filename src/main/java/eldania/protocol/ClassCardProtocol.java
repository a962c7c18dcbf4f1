/*
 * Message protocol subtype whose constructor only passes the command string upward.
 */
package eldania.protocol;

public class ClassCardProtocol extends MessageProtocol {

	public ClassCardProtocol(String command) {
		super(command);
	}

}
