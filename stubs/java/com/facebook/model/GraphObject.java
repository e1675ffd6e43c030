/*
 * Stand-in for the Facebook SDK 3.x (com.facebook), a sign-in service that is not rebuilt here: a
 * JSON object that the Graph API returned.
 */
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
