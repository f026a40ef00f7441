package com.jalreto.mcclient.service.ui;

public interface MessageDisplay {

	void showMessage(String text);
}
