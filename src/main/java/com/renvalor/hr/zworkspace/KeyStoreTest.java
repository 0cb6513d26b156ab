/*
 * Empty package-private class that declares no fields or methods.
 */
package com.renvalor.hr.zworkspace;

class KeyStoreTest {
}
