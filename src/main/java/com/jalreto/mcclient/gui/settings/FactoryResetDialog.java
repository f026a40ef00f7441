/*
 * Builds and shows the factory reset confirmation. show() inflates settings_factoryreset, and
 * showDialog places it in an AlertDialog whose OK, Cancel and key events go to three listeners.
 * Each listener is built with a reference to this object, whose context
 * FactoryResetConfirmListener reads.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

public final class FactoryResetDialog {
    
    private static final String logTag = "FactoryReset";

    private AlertDialog dialog;
    /**
     * These listeners are created during field initialization, before the constructor assigns
     * context. They may keep the reference, but they must not read context while being built.
     */
    private final DialogInterface.OnClickListener positiveListener = new FactoryResetConfirmListener(this);
    final DialogInterface.OnClickListener negativeListener = new CancelClickListener(this);
    private final DialogInterface.OnKeyListener keyListener = new ResetKeyListener(this);
    final Context context;
            
    public FactoryResetDialog(final Context context) {
        this.context = context;
    }
    
    private void showDialog (View resetLayout) {
        CommonUtils.log (logTag, "about to show dialog", LogLevel.DEBUG);
        
        AlertDialog.Builder adb = new AlertDialog.Builder (context);
        adb.setView (resetLayout);
        adb.setPositiveButton (android.R.string.ok, positiveListener);
        adb.setNegativeButton (android.R.string.cancel, negativeListener);
        adb.setOnKeyListener (keyListener);        
        adb.setView (resetLayout);
        // The created AlertDialog is kept in a field, which is replaced on each call to show().
        dialog = adb.create();
        dialog.show();
    }
    
    public final void show () {
        CommonUtils.log (logTag, "reset the client; mContext= " + context, LogLevel.DEBUG);
    
        // Inflate and show the view
        LayoutInflater factory = LayoutInflater.from(context);
        View factoryResetView = factory.inflate(R.layout.settings_factoryreset, null);
            
        showDialog (factoryResetView);
    }
    

}
