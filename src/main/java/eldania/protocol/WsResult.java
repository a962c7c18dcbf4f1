/*
 * Holds the outcome of one web-service call as a status code plus separate slots for an info,
 * error or warning payload. The constants map error, warning and info to -1, 0 and 1. Setting the
 * status code neither fills nor clears any slot, so callers keep the two consistent themselves.
 */
package eldania.protocol;

public class WsResult {
	public static final int STATUS_CODE_ERRO = -1;
	public static final int STATUS_CODE_WARN = 0;
	public static final int STATUS_CODE_INFO = 1;

	private int statusCode;
	private JsonProtocol infoResult;
	private ErrorProtocol errorResult;
	private WarnProtocol warnResult;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public JsonProtocol getInfoResult() {
		return infoResult;
	}

	public void setInfoResult(JsonProtocol infoResult) {
		this.infoResult = infoResult;
	}

	public ErrorProtocol getErrorResult() {
		return errorResult;
	}

	public void setErrorResult(ErrorProtocol errorResult) {
		this.errorResult = errorResult;
	}

	public WarnProtocol getWarnResult() {
		return warnResult;
	}

	public void setWarnResult(WarnProtocol warnResult) {
		this.warnResult = warnResult;
	}
}
