package eldania.protocol;

/**
 * The error result of a WsResult (status -1).
 */
public class ErrorProtocol extends JsonProtocol {

	/**
	 * Empty constructor for JSON reading; command then comes through setCommand.
	 */
	public ErrorProtocol() {

	}

	public ErrorProtocol(String command) {
		super(command);
	}
}
