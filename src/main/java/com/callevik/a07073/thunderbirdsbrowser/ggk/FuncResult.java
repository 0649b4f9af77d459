/*
 * Builds the JSON reply strings that bridge handlers pass to their callbacks: code 0 for success,
 * -1 for error, or any given code, each paired with a msg string.
 */
package com.callevik.a07073.thunderbirdsbrowser.ggk;

import org.json.JSONObject;

public final class FuncResult {

    public static String success() {
        return success("success");
    }

    /**
     * jsCallBack 返回结果
     */
    public static String success(String msg) {
        return FuncResult.json(0, msg);
    }

    /**
     * jsCallBack 返回错误结果
     */
    public static String error(Exception e) {
        return error(e.getMessage());
    }

    public static String error(String msg) {
        return FuncResult.json(-1, msg);
    }

    /**
     * 返回自定义的 code 和 message
     *
     * @param code jsCallBack 结果
     * @param msg  结果信息
     */
    public static String json(int code, String msg) {
        // The message is escaped by JSONObject.quote, and String.valueOf turns null into "null",
        // so an exception without a message gives {"code":-1,"msg":"null"}.
        return "{\"code\":" + code +
                ",\"msg\":" + JSONObject.quote(String.valueOf(msg)) +
                "}";
    }


}
