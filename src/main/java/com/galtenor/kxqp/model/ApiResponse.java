package com.galtenor.kxqp.model;

/**
 * The server's answer as Gson reads it: code 1 means success, and data holds the payload.
 */
public class ApiResponse<T> {
    public int code;
    public T data;
}
