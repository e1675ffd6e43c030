/*
 * Checked exception that Md5Utils throws when a computed MD5 differs from the expected one.
 */
package in.ubee.api.private_;

public class Md5MismatchException extends Exception
{
    public Md5MismatchException(String message)
    {
        super(message);
    }
}
