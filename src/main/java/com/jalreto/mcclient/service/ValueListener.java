/*
 * Callback that receives one integer status through onStatus.
 */
package com.jalreto.mcclient.service;

public interface ValueListener {
    void onStatus(int status);
}
