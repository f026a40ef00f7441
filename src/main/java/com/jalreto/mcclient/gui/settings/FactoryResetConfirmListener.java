/*
 * Runs the factory reset when OK is pressed in FactoryResetDialog. It deactivates the activator if
 * its state is nonzero, and wipes and reinitializes contact data when the dialog has a context. It
 * then deletes locally kept feature, LCR and certificate files, terminates the SIP manager,
 * finishes the settings screen and shows a confirmation dialog. A failure in deactivation is
 * logged and the reset carries on. Any other exception is logged and skips the remaining steps,
 * including the confirmation.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.aastra.aastramc.gui.R;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;
import com.jalreto.mcclient.contacts.ContactGroupRegistry;
import com.jalreto.mcclient.gui.ActivationManager;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.SipManager;

import java.io.File;

final class FactoryResetConfirmListener implements DialogInterface.OnClickListener {
    

    final FactoryResetDialog dialog;
    
    FactoryResetConfirmListener (FactoryResetDialog dialog) {
        this.dialog = dialog;
    }

    private static void deleteLocalFiles () {
        // The trailing separator lets the bare file names below be appended to form paths inside
        // the app's files directory.
        String dataPath = SipService.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        File internalFeature = new File (dataPath + "feature_c.txt");
        File internalLCR = new File (dataPath + "lcr.dat");
        File internalCA = new File (dataPath + "CA.crt");
        
        // Each file is deleted only if it exists, and the delete result is only logged, not acted
        // on.
        if (internalFeature.exists()) {
            CommonUtils.log ("FactoryReset", "internalFeature deleted?: " + internalFeature.delete(), LogLevel.DEBUG);
        }
        
        if (internalLCR.exists()) {
            CommonUtils.log ("FactoryReset", "internalLCR deleted?: " + internalLCR.delete(), LogLevel.DEBUG);
        }
        
        if (internalCA.exists()) {
            CommonUtils.log ("FactoryReset", "internalCA deleted?: " + internalCA.delete(), LogLevel.DEBUG);
        }
        
        // The file names are appended directly to getLogDirectory(), so these paths fall inside
        // that directory only when it ends with a separator. No CA copy is removed on this side.
        AppLog.log ("FactoryReset", "externalFeature deleted?: " + SDCardHandler.deleteFile (new File (SDCardHandler.getLogDirectory() + "feature_c.txt")));
        AppLog.log ("FactoryReset", "externalLCR deleted?: " + SDCardHandler.deleteFile (new File (SDCardHandler.getLogDirectory() + "lcr.dat")));
    }
    
    private void showResetDoneDialog () {
        // The dialog is built on MCClient.getInstance() rather than on the settings screen, which
        // onClick finishes just before calling this.
        AlertDialog.Builder builder = new AlertDialog.Builder (MCClient.getInstance());
        builder.setMessage(R.string.factory_reset_done)
                .setCancelable(false)
                .setNegativeButton(
                        R.string.dialog_ok,
                        new FactoryResetDoneListener(this));
        final AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public final void onClick(DialogInterface d, int which) {
        CommonUtils.log ("FactoryReset", "OK key pressed", LogLevel.DEBUG);
        try {
            // This inner try keeps a failing deactivation from aborting the rest of the reset.
            try {
                // De-activate (if necessary).
                final ActivationManager am = ActivationManager.getInstance();
                
                if (am.getActivator().getState() != 0) {
                    am.getActivator().deactivate();
                }
            } catch (Exception e) {
                CommonUtils.logException ("FactoryReset", e);
            }
            
            if (dialog.context != null) {
                // Wipe the contact data and re-initialize it.
                ContactDataCleaner.wipe(dialog.context);
                ContactGroupRegistry.getInstance(dialog.context).reinitialize();
            }
            
            // delete files
            deleteLocalFiles ();
             
            // Terminate this client.
            SipManager.getInstance().terminate();
            SettingsScreen.getInstance().finish();

            // Show reset done dialogue.
            showResetDoneDialog ();
        } catch (Exception e) {
            CommonUtils.logException ("FactoryReset", e);

        }
    }  
}
