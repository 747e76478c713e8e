/*
 * Holds the data-binding variable ids; each value equals that name's index in the key array of
 * DataBinderMapper.
 */
package com.cyvato.novelreader;

public class BR {
  public static final int _all = 0;
  public static final int book = 1;
  public static final int bookinfo = 2;
  public static final int bugbean = 3;
  public static final int classname = 4;
  public static final int recharge = 5;
}
