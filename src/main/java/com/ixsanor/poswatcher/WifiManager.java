/*
 * Declares an empty WifiManager class in the app package, with no members.
 */
package com.ixsanor.poswatcher;

public class WifiManager {
}
