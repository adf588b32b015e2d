// Small replacement of the maker's library.
package com.melnelor.bdf.base.common.exception;

import java.text.MessageFormat;

public class BusinessException extends RuntimeException {

    public BusinessException(String pattern, Object... args) {
        super(format(pattern, args));
    }

    public BusinessException(Throwable cause, String pattern, Object... args) {
        super(format(pattern, args), cause);
    }

    private static String format(String pattern, Object... args) {
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }
}
