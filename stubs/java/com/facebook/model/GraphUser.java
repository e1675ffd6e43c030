/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: the
 * user a "me" request returns.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();
}
