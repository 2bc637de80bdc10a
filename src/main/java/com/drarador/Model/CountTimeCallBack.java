/*
 * Callback contract with a single no-argument method for an implementer to run when called.
 */
package com.drarador.Model;

public interface CountTimeCallBack {
    void doSometing();
}
