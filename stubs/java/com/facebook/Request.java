/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: a
 * Graph request. It goes to the Graph server that the system property facebook.graph.url names (the
 * stubs/ file server, say); with the property unset, nothing leaves this machine and every request
 * fails. Callbacks run on the main thread, as with the SDK.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.getGraphObject(), response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.execute();
        return task;
    }

    /** Runs the request on the calling thread and hands its response to the main thread. */
    void executeAndWait() {
        final Response response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response execute() {
        String base = System.getProperty("facebook.graph.url");
        if (base == null) {
            return new Response(null, new FacebookRequestError("no Graph server set (facebook.graph.url)"));
        }
        try {
            StringBuilder query = new StringBuilder();
            Bundle params = new Bundle(parameters);
            if (session != null && !params.containsKey("access_token")) {
                params.putString("access_token", session.getAccessToken());
            }
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
                }
            }
            String url = base + "/" + graphPath;
            boolean post = httpMethod == HttpMethod.POST;
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            if (status >= 400 || json.has("error")) {
                // The SDK's FacebookRequestError also carries an error code and type. This stub
                // keeps only a message made of the status and the error value.
                return new Response(null, new FacebookRequestError(status + " " + json.opt("error")));
            }
            return new Response(json, null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(e.toString()));
        }
    }
}
