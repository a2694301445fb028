/*
 * Turns an HTTP response into the callback's typed result. It reads the type argument a subclass
 * declares and parses the JSON body into that type with Convert. It rejects anything that is not a
 * parameterized TestResponse or that reports an error.
 */
package com.syteza.filemanager.httptest;

import com.google.gson.stream.JsonReader;
import com.syteza.net.request.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class TestCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        // 通过反射获取当前对象的泛型类型，然后通过Gson解析返回
        //定义 Type 先获取当前Class
        Type genType = getClass().getGenericSuperclass();
        if (genType == null) {
            throw new IllegalStateException("基类错误无法解析!");
        }
        //第一个参数的所有泛型【即：TestResponse】
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        //判断第一个参数的泛型是否设置了泛型类型【即：是否在括号中设置泛型参数】
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        //二级泛型
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        //二级泛型的原始类型
        Type rawType = ((ParameterizedType) type).getRawType();
        if (rawType != TestResponse.class) {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
        TestResponse testResponse = Convert.fromJson(jsonReader, type);
        // A null parse result and a set error flag both end in an exception, so the only value
        // ever returned is a TestResponse without the error flag.
        if (testResponse == null || testResponse.error) {
            response.close();
            throw new IllegalStateException("服务端接口错误");
        } else {
            response.close();
            return (T) testResponse;
        }
    }
}
