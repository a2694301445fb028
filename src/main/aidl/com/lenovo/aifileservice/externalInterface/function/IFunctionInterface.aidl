package com.lenovo.aifileservice.externalInterface.function;

import com.lenovo.aifileservice.externalInterface.function.IOcrCallback;
import com.lenovo.aifileservice.externalInterface.function.ITextVectorizeCallback;

/**
 * Local functions of the AI file service (action com.lenovo.aifileservice.FunctionService):
 * OCR of an image file and vectorisation of a text; each answers through its callback.
 */
interface IFunctionInterface {
    void ocr(String imagePath, IOcrCallback callback);

    void vertorizeText(String text, ITextVectorizeCallback callback);
}
