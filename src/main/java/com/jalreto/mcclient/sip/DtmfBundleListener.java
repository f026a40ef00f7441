package com.jalreto.mcclient.sip;

public class DtmfBundleListener {

	public DtmfBundleListener() {

	}
}
