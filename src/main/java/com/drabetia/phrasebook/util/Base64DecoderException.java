/*
 * A checked exception that holds only a message, so every caller of the decoder must catch it or
 * declare it.
 */
package com.drabetia.phrasebook.util;

/**
 * Thrown by Base64.decode on input that is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
