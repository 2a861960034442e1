/*
 * Declares an empty package-private class with no members.
 */
package com.ixnorix.plugin.vad;

class VadHelper {
}
