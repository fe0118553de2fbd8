/*
 * An empty public class tagged with the Challenge annotation at its default position.
 */
package com.oblanex.annotations;

@Challenge
public class MyClass {
}
