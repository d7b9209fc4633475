/*
 * Declares an empty public class in the entity package, with no fields or methods.
 */
package com.kf.visitors.entity;

public class Tcp53LGI {
}
