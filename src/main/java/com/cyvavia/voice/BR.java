/*
 * Holds the single binding-variable id constant, _all, with value zero.
 */
package com.cyvavia.voice;

public class BR {
  public static final int _all = 0;
}
