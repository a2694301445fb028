package com.lenovo.aifileservice.externalInterface.function;

import com.lenovo.aifileservice.externalInterface.function.OcrResult;

/**
 * Result of one IFunctionInterface.ocr request.
 */
interface IOcrCallback {
    void onResult(in OcrResult result);
}
