// Stand-in for the material-dialogs library's DialogAction: the button a
// SingleButtonCallback was called for (WifiConnectPage, WifiHomePresenter).
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
