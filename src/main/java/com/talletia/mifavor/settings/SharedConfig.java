/*
 * Declares an empty public class with no fields or methods.
 */
package com.talletia.mifavor.settings;

public class SharedConfig {
}
