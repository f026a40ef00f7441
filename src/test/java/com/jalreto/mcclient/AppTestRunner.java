/*
 * Robolectric runner that every test here names in @RunWith. It keeps the default class loader
 * setup and only adds two packages that the sandbox must not load itself.
 */
package com.jalreto.mcclient;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test of the app. JAIN-SIP and log4j stay outside the sandbox, because
 * javax.sip.SipFactory loads gov.nist.* there.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that are not acquired come from the parent class loader without Robolectric's
		// instrumentation.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("gov.nist.")
				.doNotAcquirePackage("org.apache.log4j.")
				.build();
	}
}
