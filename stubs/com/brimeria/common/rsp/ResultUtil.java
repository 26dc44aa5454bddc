package com.brimeria.common.rsp;

import com.brimeria.common.exception.BaseException;

/**
 * Stand-in for the maker's common library, which can't be had here.
 */
public abstract class ResultUtil {

    public static void assertSucResult(DataResult result) {
        if (!result.success()) {
            throw new BaseException(500, "remote call failed: %s", result);
        }
    }
}
