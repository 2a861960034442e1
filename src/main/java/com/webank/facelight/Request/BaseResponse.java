package com.webank.facelight.Request;

/** A face server answer: code "0" on success, its message, and the result body. */
public class BaseResponse<T> {
    public String code;
    public String msg;
    public T result;
}
