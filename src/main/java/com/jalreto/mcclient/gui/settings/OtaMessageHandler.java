/*
 * Dispatches OTA result messages by their what code on the given looper, reading the context,
 * dialog listener, message listener and otaHandler from the shared controller. Codes 0 and 1 show
 * message.obj as a string, with code 0 also saving the current time as a timestamp and code 1
 * going to the message listener when one is set. Code 3 shows an empty-result string chosen by
 * build type, code 2 passes to CommonUtils.handleOtaResult, and code 4 starts activation when
 * ActivationManager says it is needed. Other codes are ignored.
 */
package com.jalreto.mcclient.gui.settings;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.gui.ActivationManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

/**
 * Handles the result messages of an OTA download for its {@link OtaController}.
 */
final class OtaMessageHandler extends Handler {

    final OtaController controller;

    OtaMessageHandler(OtaController otaController, Looper looper) {
        // The looper passed here decides which thread runs handleMessage.
        super(looper);
        this.controller = otaController;
    }

    /**
     * Synchronized, so two messages on this handler never run at once; every case returns, so none
     * falls through to the next.
     */
    @Override
    public final synchronized void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // The timestamp is stored as the decimal string of System.currentTimeMillis.
                ContactDataCleaner.saveOtaTimestamp(this.controller.context, "" + System.currentTimeMillis());
                CommonUtils.showMessage(this.controller.context, (String) message.obj, this.controller.dialogListener);
                return;
            case 1:
                if (CommonUtils.isActivationEnabled()) {
                    // Queues code 4 on the controller's otaHandler, so the activation check runs
                    // later on that handler's thread rather than inside this call.
                    this.controller.otaHandler.sendEmptyMessage(4);
                }
                if (this.controller.messageListener != null) {
                    this.controller.messageListener.onMessage((String) message.obj);
                    return;
                } else {
                    CommonUtils.showMessage(this.controller.context, (String) message.obj, this.controller.dialogListener);
                    return;
                }
            case 2:
                CommonUtils.handleOtaResult(this.controller.context);
                return;
            case 3:
                if (this.controller.messageListener != null) {
                    // A set message listener takes precedence over the dialog; the branded flag
                    // only picks which of the two string resources is used.
                    this.controller.messageListener.onMessage(CommonUtils.isBrandedBuild() ? this.controller.context.getString(R.string.ota_empty_nfon) : this.controller.context.getString(R.string.ota_empty));
                    return;
                } else if (CommonUtils.isBrandedBuild()) {
                    CommonUtils.showMessage(this.controller.context, this.controller.context.getString(R.string.ota_empty_nfon), this.controller.dialogListener);
                    return;
                } else {
                    CommonUtils.showMessage(this.controller.context, this.controller.context.getString(R.string.ota_empty), this.controller.dialogListener);
                    return;
                }
            case 4:
                if (CommonUtils.isActivationEnabled()) {
                    boolean activationNeeded;
                    try {
                        // A failure while asking ActivationManager is logged and treated as not
                        // needed, so no activation starts.
                        activationNeeded = ActivationManager.getInstance().isActivationNeeded();
                    } catch (Exception e) {
                        CommonUtils.logException("OtaDownloadHelper", e);
                        activationNeeded = false;
                    }
                    if (activationNeeded) {
                        CommonUtils.log("OtaDownloadHelper", "activationNeeded.", LogLevel.DEBUG);
                        try {
                            // A failure to start activation is only logged; the message is still
                            // consumed.
                            SipService.getInstance().startActivation();
                            return;
                        } catch (Exception e2) {
                            CommonUtils.logException("OtaDownloadHelper", e2);
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
