/*
 * Callback contract: implementers receive a version string through getVersioniNumber and return
 * nothing.
 */
package com.bellarel.bellarel.interfaces;

public interface VersionNumber {

    void getVersioniNumber(String versionNum);
}
