/*
 * Callback taking a credit amount; VideoAdapter calls it with 5 for each ad it binds.
 */
package com.project.newspay.interfaces;

public interface StoreAddCredits {
    void onStoreAddCredits(int addcredit);

}
