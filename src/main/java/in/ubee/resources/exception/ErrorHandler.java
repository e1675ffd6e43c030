package in.ubee.resources.exception;

/**
 * Turns the server error strings of one domain into exceptions. {@link ErrorHandlerManager}
 * asks every registered handler whether it claims the domain (the part of the error type id
 * before the first dot) and lets each claiming handler handle the error type id.
 */
public interface ErrorHandler {

    /**
     * @param domain first dot-separated token of the error type id, e.g. "retail"
     * @return true when this handler deals with errors of that domain
     */
    boolean shouldHandler(String domain);

    /**
     * Throws the exception for the error type id (e.g. "retail.invalid"); returns normally for
     * ids it does not know, leaving them to the next handler.
     */
    void handle(String errorTypeId) throws UbeeException;
}
