/*
 * Holds fixed delay, retry, buffer and timeout constants built from 100, 1000 and 64 * 1024, plus
 * public mutable fields that carry one command's timeout, formatter, result and error codes,
 * message and values.
 */
package onu.command2;

public class OnuConfig<T> {
    public  final static int SHORT_DELAY = 100;
    /**
     * MEDIUM_DELAY is 200 and LONG_DELAY is 500.
     */
    public  final static int MEDIUM_DELAY = SHORT_DELAY * 2;
    public  final static int LONG_DELAY = SHORT_DELAY * 5;
    public  final static int ONE_SECOND = 1000;
    public  final static int TWO_SECONDS = ONE_SECOND * 2;
    public  final static int FIVE_SECONDS = ONE_SECOND * 5;
    public  final static int TEN_SECONDS = ONE_SECOND * 10;
    public  final static int FIFTEEN_SECONDS = ONE_SECOND * 15;
    public  final static int RETRY_COUNT = 10;
    public  final static int MAX_BUFFER = 64 * 1024;
    /**
     * MAX_BUFFER is 65536, so LARGE_BUFFER is 131072.
     */
    public  final static int LARGE_BUFFER = MAX_BUFFER * 2;
    /**
     * 15000 + 2 * 1000 gives 17000.
     */
    public  final static int DEFAULT_TIMEOUT = FIFTEEN_SECONDS + ONE_SECOND * 2;

    /**
     * DEFAULT_PORT and DEFAULT_LIMIT reuse the timeout expression, so both are 17000 as well.
     */
    public  final static int DEFAULT_PORT = FIFTEEN_SECONDS + ONE_SECOND * 2;
    public  final static int DEFAULT_LIMIT = FIFTEEN_SECONDS + ONE_SECOND * 2;

    /**
     * Each instance starts at 17000 and callers may overwrite it.
     */
    public int timeout = DEFAULT_TIMEOUT;
    public CommandFormatter parser;
    public int resultCode;
    public String message;
    public int errorCode;
    public String[] values;


}
