/*
 * Declares an empty class with no fields or methods.
 */
package com.seltevex.hphstacks.http;

public class BaseHttp {

}
