package in.ubee.resources.exception;

public class UbeeException extends Exception {

	private static final long serialVersionUID = 7852792954976249038L;
	
	private String errorMessage;

	public UbeeException() {
		super();
	}

	public UbeeException(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public UbeeException(String errorMessage, Exception e) {
		super(errorMessage,e);
		this.errorMessage = errorMessage;
		// Takes the cause's stack trace so the trace shows where the cause was thrown.
		this.setStackTrace(e.getStackTrace());
	}

	/**
	 * Returns only this field, so it is null when the no-argument constructor was used.
	 */
	@Override
	public String getMessage() {
		return this.errorMessage;
	}

}
