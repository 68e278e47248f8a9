/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.service;

public abstract class ServiceMarkerE {}
