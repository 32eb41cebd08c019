package com.solnevik.union.base;

/**
 * Codes the backend answers with in its JSON "code" field.
 */
public enum ApiResponseCode {
    JAVARESPONSESUCCESS(200);

    public final int TYPEVALUE;

    ApiResponseCode(int value) {
        TYPEVALUE = value;
    }
}
