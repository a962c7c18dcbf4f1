package eldania.protocol;

/**
 * The warning result of a WsResult (status 0).
 */
public class WarnProtocol extends JsonProtocol {

	/**
	 * Empty constructor for JSON reading; command then comes through setCommand.
	 */
	public WarnProtocol() {

	}

	public WarnProtocol(String command) {
		super(command);
	}
}
