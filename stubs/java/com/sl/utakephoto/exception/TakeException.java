package com.sl.utakephoto.exception;

/** Stand-in for the UTakePhoto library (see UTakePhoto): a failed take. */
public class TakeException extends Exception {
}
