/*
 * Declares an empty public class with no fields or methods.
 */
package com.velveto.android.app;

public class DataBindingTriggerClass {
}
