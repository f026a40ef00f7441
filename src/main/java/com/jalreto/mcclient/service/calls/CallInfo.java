package com.jalreto.mcclient.service.calls;

public class CallInfo {

}
