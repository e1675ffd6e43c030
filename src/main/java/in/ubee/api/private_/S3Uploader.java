/*
 * Uploads one stream as a multipart/form-data POST to the URL in an UploadPolicy. It sends the
 * key, acl, access key id, policy and signature form fields, then the file part. An incomplete
 * policy makes upload return false before anything is sent. Success requires no exception while
 * writing and a 2xx response code. The Random field supplies the boundary suffix.
 */
package in.ubee.api.private_;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class S3Uploader {

    private final Random random = new Random();

    private final UploadPolicy policy;

    public S3Uploader() {
        policy = new UploadPolicy();
    }

    public S3Uploader(UploadPolicy policy) {
        this.policy = policy;
    }

    /**
     * Produces only lowercase ASCII letters, e.g. length 8 gives something like "kqzbmwra". This
     * makes the boundary unlikely to appear in the data.
     */
    private String randomString(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append((char) ('a' + random.nextInt(26)));
        }
        return builder.toString();
    }


    /**
     * The caller keeps ownership of the stream, which is read to its end and left open. Returns
     * false for an incomplete policy, an exception while writing, a non-2xx code, or a failure
     * reading the response.
     */
    public boolean upload(InputStream stream, long contentLength, String fileName) {
        boolean result = true;
        if (!policy.isComplete()) {
            return false;
        }

        // An empty key puts the file at the top level; otherwise it is nested, e.g. key "logs" and
        // file "a.txt" give "logs/a.txt". isComplete has already ensured key is non-null.
        String filePath = policy.getKey().equals("") ? fileName : policy.getKey() + "/" + fileName;

        String end = "\r\n";
        String twoHyphens = "--";
        // The boundary is "*****" plus eight random letters, e.g. "*****abcdefgh". Each part
        // starts with "--" followed by this boundary.
        String boundary = "*****" + randomString(8);

        HttpURLConnection httpUrlConnection = null;
        try {
            URL url = new URL(policy.getUrl());
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setConnectTimeout(60 * 1000);
            httpUrlConnection.setReadTimeout(60 * 1000);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream request = new DataOutputStream(
                    new BufferedOutputStream(httpUrlConnection.getOutputStream()));

            // The policy fields are written before the file part because S3 POST uploads expect
            // the file to be the last field.
            writeFormField(request, end, twoHyphens, boundary, "key", filePath);
            writeFormField(request, end, twoHyphens, boundary, "acl", "private");
            writeFormField(request, end, twoHyphens, boundary, "AWSAccessKeyId", policy.getAwsAccessKeyId());
            writeFormField(request, end, twoHyphens, boundary, "policy", policy.getPolicy());
            writeFormField(request, end, twoHyphens, boundary, "signature", policy.getSignature());

            request.writeBytes(twoHyphens + boundary + end);

            request.writeBytes("Content-Disposition: form-data; name=\"file\"" + end);
            request.writeBytes("Content-Type: application/octet-stream" + end);
            request.writeBytes("Content-Transfer-Encoding: binary" + end);
            // A negative contentLength means the length is unknown, so the part's Content-Length
            // header is left out.
            if (contentLength >= 0) {
                request.writeBytes("Content-Length: " + contentLength + end);
            }
            request.writeBytes(end);

            // The buffer is 64 KiB, or the content length when that is smaller, e.g. 1000 bytes
            // gives a 1000-byte buffer. A content length of 0 gives an empty buffer, so read
            // returns 0 and the loop ends at once.
            int bufferSize = contentLength < 0 ? 64 * 1024 : (int) Math.min(contentLength, 64 * 1024);

            byte[] buffer = new byte[bufferSize];
            // The loop stops when read returns -1 at end of stream, or 0.
            for (int length = stream.read(buffer, 0, buffer.length); length > 0; length = stream.read(buffer, 0, buffer.length)) {
                request.write(buffer, 0, length);
            }

            request.writeBytes(end);
            // The closing delimiter has "--" after the boundary, which ends the multipart body.
            request.writeBytes(twoHyphens + boundary + twoHyphens + end);

            request.flush();
            request.close();

        } catch (Exception e) {
            result = false;
            if (DebugFlags.isEnabled()) {
                Log.e("AmazonS3Upload", "UploadService Runnable:Client Request error", e);
            }
        }

        // no connection was opened when the URL could not be used
        if (httpUrlConnection != null) {
            try {
                // getResponseCode waits for the server's reply, and it is also checked after a
                // write exception.
                int responseCode = httpUrlConnection.getResponseCode();
                // HTTP_OK is 200 and HTTP_MULT_CHOICE is 300, so only codes from 200 to 299 pass;
                // 403 or 500, for example, mark the upload failed.
                if (responseCode < HttpURLConnection.HTTP_OK || responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    result = false;
                    if (DebugFlags.isEnabled()) {
                        Log.e("AmazonS3Upload", "Response error Code:" + httpUrlConnection.getResponseCode() + " " + httpUrlConnection.getResponseMessage());
                    }
                }
            } catch (IOException ioex) {
                if (DebugFlags.isEnabled()) {
                    Log.e("AmazonS3Upload", "Connection error", ioex);
                }
                result = false;
            }
            // Releases the connection, and with it the request stream a write error left open.
            httpUrlConnection.disconnect();
        }

        return result;
    }

    /**
     * Writes one text part: the delimiter, the headers, a blank line, then the value and a line
     * end. writeBytes keeps only the low byte of each char, so values come through intact only
     * when they are ASCII, as the part's header declares.
     */
    private void writeFormField(DataOutputStream request, String end, String twoHyphens, String boundary, String fieldName, String fieldValue) throws IOException {
        request.writeBytes(twoHyphens + boundary + end);
        request.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"" + end);
        request.writeBytes("Content-Type: text/plain; charset=US-ASCII" + end);
        request.writeBytes("Content-Transfer-Encoding: 8bit" + end);
        request.writeBytes(end);
        request.writeBytes(fieldValue + end);
    }
}
