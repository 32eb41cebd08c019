package com.solnevik.union.base;

/**
 * An app-wide event posted on EventBus; its code says what happened (10 closes the live room).
 */
public class DataHolder {
    private final int code;

    public DataHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
