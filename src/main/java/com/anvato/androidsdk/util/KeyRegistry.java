package com.anvato.androidsdk.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Names of the config keys that have been set.
 */
public class KeyRegistry {

    public static final Set<String> keys = new HashSet<>();
}
