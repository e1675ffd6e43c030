/*
 * A LoginException subtype for an unauthenticated login, holding only its message.
 */
package in.ubee.models.exceptions;

/**
 * Error "login.unauthenticated".
 */
public class LoginUnauthenticatedException extends LoginException {
    public LoginUnauthenticatedException(String message) {
        super(message);
    }
}
