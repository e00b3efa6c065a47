/*
 * Groups a static permission-check entry point that takes no arguments and returns nothing.
 */
package com.bellarel.bellarel.Utils;

public class PermissionUtils {

    public static void checkIfPermissionsGranted() {
    }
}
