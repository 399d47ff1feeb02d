/*
 * Callback pair reporting an asynchronous request's result object or its error.
 */
package com.elbetra.android.btkmsongs.apiInterfaces;

public interface CommonInterface {

    void onRequestSuccess(Object responseObject);

    void onRequestFailure(Throwable throwable);

}
