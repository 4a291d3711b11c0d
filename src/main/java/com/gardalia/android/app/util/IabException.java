package com.gardalia.android.app.util;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has
 * an associated IabResult (an error). To get the error that caused this exception, use
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;

    /**
     * Has no cause.
     */
    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }
    /**
     * Wraps the response code and message in a new IabResult.
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
