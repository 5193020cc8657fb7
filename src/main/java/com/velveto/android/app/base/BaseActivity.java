/*
 * Moxy activity base that meets BaseView by making forbidden() do nothing.
 */
package com.velveto.android.app.base;

import moxy.MvpAppCompatActivity;

public abstract class BaseActivity extends MvpAppCompatActivity implements BaseView {

    @Override
    public void forbidden() {
    }
}
