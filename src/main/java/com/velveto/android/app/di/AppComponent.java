/*
 * Empty interface marked with the javax.inject Singleton scope annotation.
 */
package com.velveto.android.app.di;

import javax.inject.Singleton;

@Singleton
public interface AppComponent {
}
