/*
 * Static guards: notBlank fails on null and on text that trim() leaves empty, such as " ", and
 * notEmpty fails on a null or empty collection.
 */
package com.tordavan.platform.common.service.util;

import java.util.Collection;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public final class AssertUtil {

    private AssertUtil() {
    }

    public static void notBlank(String text, String message) {
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notEmpty(Collection<?> collection, String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
