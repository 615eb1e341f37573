/* Stand-in for the analytics SDK's account: each call is logged; the static field a is the current account. */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
    public static TDGAAccount a;
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "setAccount " + accountId);
        a = new TDGAAccount(accountId);
        return a;
    }

    public void setAccountName(String name) {
        Log.i(TalkingDataGA.TAG, "setAccountName " + accountId + " " + name);
    }

    public void setGameServer(String server) {
        Log.i(TalkingDataGA.TAG, "setGameServer " + accountId + " " + server);
    }
}
