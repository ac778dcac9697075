/*
 * Declares an empty public class, Entity, with no members.
 */
package com.vellavan.babygo.Entity;

public class Entity {

}
