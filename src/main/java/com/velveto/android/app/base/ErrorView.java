/*
 * Turns request failures into view callbacks, splitting thrown errors by type and HTTP status
 * codes by value. Every show method does nothing by default, so an implementer overrides only what
 * it displays; forbidden() has no default.
 */
package com.velveto.android.app.base;

import java.io.IOException;

import moxy.MvpView;

public interface ErrorView extends MvpView {

    /**
     * Any IOException, such as a timeout or refused connection, counts as no connection.
     */
    default void handleFailureError(Throwable throwable) {
        if (throwable instanceof IOException) {
            showErrorNoConnection();
        } else {
            showUnknownError();
        }
    }

    /**
     * Codes without a case, such as 401 or 404, fall to showErrorMessage.
     */
    default void handleResponseError(int code) {
        switch (code) {
            case 403:
                forbidden();
                break;
            case 500: //HTTP_INTERN_SERVER_ERROR
                showInternalError();
                break;
            case 400: // HTTP_BAD_REQUEST
                showBadRequest();
                break;
            case 406:// HTTP_NOT_ACCEPTABLE
                showNotAcceptable();
                break;
            default:
                showErrorMessage();
                break;
        }
    }

    default void showErrorMessage() {
    }

    default void showBadRequest() {
    }

    default void showInternalError() {
    }

    default void showNotAcceptable() {
    }

    default void showErrorNoConnection() {
    }

    default void showUnknownError() {
    }

    void forbidden();
}
