package com.lhw.util;

/**
 * The same XML post as MyHttpPost, under the name SetBusy uses.
 */
public class MyHttpPost411 extends MyHttpPost {
}
