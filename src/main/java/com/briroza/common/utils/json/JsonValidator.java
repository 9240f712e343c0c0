package com.briroza.common.utils.json;

import com.alibaba.fastjson.JSON;

/**
 * Checks that a string is one complete JSON value, handing on to fastjson.
 */
public class JsonValidator {

    public boolean validate(String input) {
        // null is not valid JSON and is answered here, before fastjson sees it.
        return input != null && JSON.isValid(input);
    }
}
