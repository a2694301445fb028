package com.lenovo.aifileservice.externalInterface.function;

import com.lenovo.aifileservice.externalInterface.function.VectorizeTextResult;

/**
 * Result of one IFunctionInterface.vertorizeText request.
 */
interface ITextVectorizeCallback {
    void onResult(in VectorizeTextResult result);
}
