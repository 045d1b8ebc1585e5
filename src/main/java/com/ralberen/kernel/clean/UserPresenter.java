/*
 * Adds logging out of the user to the CleanPresenter contract.
 */
package com.ralberen.kernel.clean;

public interface UserPresenter extends CleanPresenter{
    /**
     * 注销用户登录
     */
    void logout();
}
