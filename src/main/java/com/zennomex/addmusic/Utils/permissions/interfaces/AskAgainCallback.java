/*
 * Declares a prompt hook whose nested UserResponse reports back a single askAgain choice.
 */
package com.zennomex.addmusic.Utils.permissions.interfaces;

public interface AskAgainCallback {

    void showRequestPermission(UserResponse userResponse);

    interface UserResponse {
        void result(boolean askAgain);
    }

}
