package com.raltevex.desktopcommunicationlibrary;

/**
 * Callback class interface, can be linked to a method to improve code readabillity and prevent
 * unwanted dependencies between classes
 *
 */

public interface Callback<Result> {

    /**
     * call a callback method
     * @param result
     */
    void call(Result result);
}
