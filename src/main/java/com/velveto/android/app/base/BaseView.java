/*
 * Common view contract that adds nothing beyond ErrorView's error callbacks.
 */
package com.velveto.android.app.base;

public interface BaseView extends ErrorView {
}
