/*
 * Reads a whole stream into a String, line by line, using the platform default charset.
 */
package in.ubee.api.private_;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils
{
    public static String readAll(InputStream inputStream)
    {
        if (inputStream == null) return null;

        InputStreamReader reader = new InputStreamReader(inputStream);
        StringBuilder everything = new StringBuilder();

        BufferedReader buffer = new BufferedReader(reader);

        try
        {
            for (String line = buffer.readLine(); line != null; line = buffer.readLine())
            {
                // Line breaks are dropped, so "a\nb" becomes "ab".
                everything.append(line);
            }
        }
        catch (IOException exception)
        {
            // A read error ends the loop, and the text read so far is returned instead of an
            // exception.
            if (DebugFlags.isDebugEnabled())
            {
                exception.printStackTrace();
            }
        }

        return everything.toString();
    }
}
