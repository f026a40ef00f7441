/*
 * Where a Contact comes from; only LOCAL fills its alternate id.
 */
package com.jalreto.mcclient.contacts;

public enum ContactOrigin {
	EMPTY, FAVORITE, LOCAL, TEMP
}
