/*
 * Pairs a message with a numeric code; status is set to 1 on construction.
 */
package com.galrorex.game.mj.analysis;

/**
 * ResultInfo - 结果数据结构
 */
public final class ResultInfo {
    public String message;
    public int code;
    public int status;

    public ResultInfo(String message, int code) {
        this.message = message;
        this.code = code;
        this.status = 1;
    }
}
