/*
 * A LoginException subtype that only passes its message up.
 */
package in.ubee.models.exceptions;

/**
 * Error "login.invalid".
 */
public class LoginInvalidException extends LoginException {
    public LoginInvalidException(String message) {
        super(message);
    }
}
