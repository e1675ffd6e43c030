package in.ubee.api.private_;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils
{
    private static final String logTag = Md5Utils.class.getSimpleName();

    private Md5Utils() {}

    /**
     * Verifies MD5 content of provided input against passed MD5 digest and returns
     * original InputStream with same data. This method closes provided input stream
     * during processing.
     *
     * @param md5 Correct MD5 file signature.
     *
     * @param stream InputStream with file content.
     *
     * @return InputStream with file content
     *
     * @throws IOException Thrown when there is IO problem used.
     *
     * @throws Md5MismatchException Thrown when MD5 or file is invalid.
     */
    public static InputStream verifyMd5(String md5, InputStream stream)
                                                throws IOException,Md5MismatchException
    {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        String calculated;
        try
        {
            calculated = computeMd5(stream, memoryStream);
        }
        catch (RuntimeException e)
        {
            // computeMd5 wraps a read failure, which this method reports as the IOException
            if (e.getCause() instanceof IOException)
            {
                throw (IOException) e.getCause();
            }
            throw e;
        }

        InputStream returnedStream = new ByteArrayInputStream(memoryStream.toByteArray());
        memoryStream.close();

        if (!calculated.equalsIgnoreCase(md5))
        {
            throw new Md5MismatchException("MD5 " + md5 + " is not equal to MD5 from file " +
                    calculated);
        }

        if (DebugFlags.isVerbose())
        {
            Log.v(logTag, "Calculated digest: " + calculated);
            Log.v(logTag, "Provided digest: " + md5);
            Log.v(logTag, "MD5 is equal? " + calculated.equalsIgnoreCase(md5));
        }

        return returnedStream;
    }

    /**
     * Computes MD5 digest for provided InputStream and optionally copy InputStream data to
     * provide stream.
     */
    public static String computeMd5(InputStream stream, ByteArrayOutputStream cloneStream)
    {
        MessageDigest digest;

        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            if (DebugFlags.isVerbose())
            {
                Log.e(logTag, "Exception while getting digest", e);
            }

            return null;
        }

        byte[] buffer = new byte[8192];
        int length;

        try
        {
            while ((length = stream.read(buffer)) > 0)
            {
                if (cloneStream != null)
                {
                    cloneStream.write(buffer, 0, length);
                }

                digest.update(buffer, 0, length);
            }

            if (cloneStream != null)
            {
                cloneStream.flush();
            }

            byte[] digestBytes = digest.digest();
            BigInteger bi = new BigInteger(1, digestBytes);

            return String.format("%32s", bi.toString(16)).replace(' ', '0');
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                if (DebugFlags.isVerbose())
                {
                    Log.e(logTag, "Exception on closing MD5 input stream", e);
                }
            }
        }
    }
}
