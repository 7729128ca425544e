/*
 * Implements the PostResponse callback, storing a SampleFunctionActivity reference;
 * processResponse does nothing with the response it receives.
 */
package com.leaf.common.sample;

import com.leaf.common.LeafHttp;

class SampleFunctionPostResponse implements LeafHttp.PostResponse {

    private final SampleFunctionActivity activity;

    SampleFunctionPostResponse(SampleFunctionActivity activity){
        this.activity = activity;
    }

    @Override
    public void processResponse(String jsonString) {


    }

}
