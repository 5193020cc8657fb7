/*
 * Moxy fragment base that meets BaseView by making forbidden() do nothing.
 */
package com.velveto.android.app.base;

import moxy.MvpAppCompatFragment;

public abstract class BaseFragment extends MvpAppCompatFragment implements BaseView {

    @Override
    public void forbidden() {
    }
}
