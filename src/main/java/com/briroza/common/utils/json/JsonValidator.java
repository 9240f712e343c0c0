package com.briroza.common.utils.json;

/**
 * Checks that a string is one complete JSON value (object, array, string, number, true, false or
 * null), with nothing but white space around it.
 */
public class JsonValidator {
    private String mText;
    private int mPos;

    public boolean validate(String input) {
        if (input == null) {
            return false;
        }
        mText = input;
        mPos = 0;
        try {
            skipSpace();
            if (!value()) {
                return false;
            }
            skipSpace();
            return mPos == mText.length();
        } finally {
            mText = null;
        }
    }

    private boolean value() {
        if (mPos >= mText.length()) {
            return false;
        }
        char c = mText.charAt(mPos);
        switch (c) {
            case '{':
                return members('}', true);
            case '[':
                return members(']', false);
            case '"':
                return string();
            case 't':
                return literal("true");
            case 'f':
                return literal("false");
            case 'n':
                return literal("null");
            default:
                return number();
        }
    }

    /** An object (keyed: "name": value members) or an array, from its opening to its closing bracket. */
    private boolean members(char close, boolean keyed) {
        mPos++; // { or [
        skipSpace();
        if (peek() == close) {
            mPos++;
            return true;
        }
        while (true) {
            skipSpace();
            if (keyed) {
                if (peek() != '"' || !string()) {
                    return false;
                }
                skipSpace();
                if (peek() != ':') {
                    return false;
                }
                mPos++;
                skipSpace();
            }
            if (!value()) {
                return false;
            }
            skipSpace();
            char c = peek();
            mPos++;
            if (c == close) {
                return true;
            }
            if (c != ',') {
                return false;
            }
        }
    }

    private boolean string() {
        mPos++; // opening quote
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos++);
            if (c == '"') {
                return true;
            }
            if (c < 0x20) {
                return false;
            }
            if (c == '\\') {
                if (mPos >= mText.length()) {
                    return false;
                }
                char e = mText.charAt(mPos++);
                if (e == 'u') {
                    for (int i = 0; i < 4; i++) {
                        if (mPos >= mText.length() || Character.digit(mText.charAt(mPos++), 16) < 0) {
                            return false;
                        }
                    }
                } else if ("\"\\/bfnrt".indexOf(e) < 0) {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean literal(String word) {
        if (mText.startsWith(word, mPos)) {
            mPos += word.length();
            return true;
        }
        return false;
    }

    private boolean number() {
        int start = mPos;
        if (peek() == '-') {
            mPos++;
        }
        if (peek() == '0') {
            mPos++;
        } else if (!digits()) {
            return false;
        }
        if (peek() == '.') {
            mPos++;
            if (!digits()) {
                return false;
            }
        }
        if (peek() == 'e' || peek() == 'E') {
            mPos++;
            if (peek() == '+' || peek() == '-') {
                mPos++;
            }
            if (!digits()) {
                return false;
            }
        }
        return mPos > start;
    }

    private boolean digits() {
        int start = mPos;
        while (mPos < mText.length() && mText.charAt(mPos) >= '0' && mText.charAt(mPos) <= '9') {
            mPos++;
        }
        return mPos > start;
    }

    private char peek() {
        return mPos < mText.length() ? mText.charAt(mPos) : '\0';
    }

    private void skipSpace() {
        while (mPos < mText.length()) {
            char c = mText.charAt(mPos);
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                mPos++;
            } else {
                break;
            }
        }
    }
}
