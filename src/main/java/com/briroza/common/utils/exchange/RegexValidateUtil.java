package com.briroza.common.utils.exchange;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class RegexValidateUtil {
    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 验证邮箱, e.g. "name@example.com"; null or empty gives false.
     */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
