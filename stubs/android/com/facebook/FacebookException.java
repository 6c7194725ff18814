package com.facebook;

/** Facebook Login stand-in: a failed login. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
