package com.welmerix.concurrentflows;

/*
 * This class is used to signal errors while using the ConcurrenFlows library
 */
public class ConcurrenFlowsException extends RuntimeException {

    /**
     * Throwable is Serializable, so the class declares a serial version.
     */
    private static final long serialVersionUID = 1L;
    
    /*
     * Default constructor with no arguments
     */
    public ConcurrenFlowsException() {
        super();
    }
    
    /*
     * Constructor to set the error message
     */
    public ConcurrenFlowsException(String message) {
        // This is unchecked, so callers need not declare it.
        super(message);
    }

}
