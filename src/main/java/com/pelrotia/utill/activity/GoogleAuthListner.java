/*
 * Listener with three callbacks: a string-array result, an error message, and an integer code used
 * to show an error dialog.
 */
package com.pelrotia.utill.activity;

public interface GoogleAuthListner
{
    public void show(String s[]);

    public void showError(String errorMessage);

    public void showErrorDialog(int code);

}
