/*
 * Unchecked exception that either wraps a cause or carries a message with two integer codes; the
 * codes stay 0 when any other constructor is used.
 */
package code.network.api;

public final class ClientException extends RuntimeException {
    public ClientException() {
    }

    public ClientException(Throwable throwable) {
        super(throwable);
    }

    public ClientException(String msg, int errorCode, int errorSubcode) {
        super(msg);
        this.errorCode = errorCode;
        this.errorSubcode = errorSubcode;
    }

    private int errorCode;
    private int errorSubcode;
}
