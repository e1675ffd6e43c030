/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
