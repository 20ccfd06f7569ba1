/*
 * Two-way result hook that the database helpers use for async outcomes.
 */
package com.dradato.tzfe.cmon.firebase;

public interface FirebaseCallback {
    void success(Object data);
    void fail(String errorMessage);
}
