package eldania.protocol;

/**
 * Base of the JSON messages exchanged with the server; command names the kind of message.
 */
public class JsonProtocol {

	private String command;

	/**
	 * Needed by JSON readers that create the object first and set command through the setter.
	 */
	public JsonProtocol() {

	}

	public JsonProtocol(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
