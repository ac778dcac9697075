/*
 * Declares an empty public class with no fields or methods.
 */
package com.vellavan.babygo.Manages;

public class Carresult {

}
