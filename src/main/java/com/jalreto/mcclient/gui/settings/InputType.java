/*
 * Kinds of text input that a settings dialog may ask for.
 */
package com.jalreto.mcclient.gui.settings;

public enum InputType {
	PASSWORD, PHONE_NUMBER, POSITIVE_NUMBER
}
