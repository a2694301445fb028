package com.lenovo.aifileservice.externalInterface.function;

parcelable OcrResult;
