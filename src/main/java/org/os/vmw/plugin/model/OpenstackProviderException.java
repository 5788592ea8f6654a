/*
 * Unchecked exception for provider errors, so callers need not declare it. Each constructor only
 * passes its message, cause and suppression or stack-trace flags to the matching RuntimeException
 * constructor, adding no state.
 */
package org.os.vmw.plugin.model;

public class OpenstackProviderException extends RuntimeException {

	private static final long serialVersionUID = 6641708150833935496L;

	public OpenstackProviderException() {
		super();
	}

	public OpenstackProviderException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public OpenstackProviderException(String message, Throwable cause) {
		super(message, cause);
	}

	public OpenstackProviderException(String message) {
		super(message);
	}

	public OpenstackProviderException(Throwable cause) {
		super(cause);
	}

}
