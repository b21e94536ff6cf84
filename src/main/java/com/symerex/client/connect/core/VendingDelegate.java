package com.symerex.client.connect.core;

import android.content.Context;

import com.symerex.client.vending.VendingManager;

/** The app side of the vending manager: the application context it works in. */
public class VendingDelegate implements VendingManager.Delegate {
    public final Context context;

    public VendingDelegate(Context context) {
        this.context = context;
    }
}
