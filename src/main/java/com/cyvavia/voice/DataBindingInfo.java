/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyvavia.voice;

public class DataBindingInfo {
}
