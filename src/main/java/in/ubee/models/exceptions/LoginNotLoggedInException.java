/*
 * A LoginException subtype for a user not logged in, message only.
 */
package in.ubee.models.exceptions;

/**
 * Error "login.not_logged_in".
 */
public class LoginNotLoggedInException extends LoginException {
    public LoginNotLoggedInException(String message) {
        super(message);
    }
}
