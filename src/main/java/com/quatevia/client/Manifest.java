/*
 * Declares a custom permission name as a string constant inside a nested permission holder.
 */
package com.quatevia.client;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.quatevia.client.permission.JPUSH_MESSAGE";
    }
}
