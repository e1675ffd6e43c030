/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here:
 * runs Graph requests off the main thread.
 */
package com.facebook;

public class RequestAsyncTask {
    private final Request[] requests;

    public RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    public RequestAsyncTask execute() {
        new Thread(new Runnable() {
            public void run() {
                for (Request request : requests) {
                    request.executeAndWait();
                }
            }
        }, "RequestAsyncTask").start();
        return this;
    }
}
