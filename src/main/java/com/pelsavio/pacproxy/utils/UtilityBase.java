/*
 * Declares an empty abstract type with no members.
 */
package com.pelsavio.pacproxy.utils;

public abstract class UtilityBase {
}
