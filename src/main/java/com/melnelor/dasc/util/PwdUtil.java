/*
 * Checks a raw password against a stored lowercase hex MD5 digest of its UTF-8 bytes; a null
 * stored value never matches.
 */
package com.melnelor.dasc.util;

import java.nio.charset.StandardCharsets;

import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

@Component
public class PwdUtil {

    public boolean validate(String raw, String stored) {
        return stored != null && stored.equals(DigestUtils.md5DigestAsHex(raw.getBytes(StandardCharsets.UTF_8)));
    }
}
