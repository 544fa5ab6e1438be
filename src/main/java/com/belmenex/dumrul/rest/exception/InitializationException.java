/*
 * Checked exception that wraps the cause of a failed setup step, reusing the cause's message and
 * recording which InitializationStep failed.
 */
package com.belmenex.dumrul.rest.exception;

/**
 * Thrown when a step of the library initialization fails.
 */

public class InitializationException extends Exception {

    private InitializationStep initializationStep;

    public InitializationException(InitializationStep initializationStep, Throwable throwable) {
        // throwable must not be null, because its message is read here.
        super(throwable.getMessage(), throwable);
        this.initializationStep = initializationStep;
    }

    public InitializationStep getInitializationStep() {
        return initializationStep;
    }
}
