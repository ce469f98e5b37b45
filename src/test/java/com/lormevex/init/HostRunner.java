package com.lormevex.init;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. The serialserver bridge stays with the JVM's own class loader:
 * Robolectric would turn its System.loadLibrary and its native methods into no-ops, and the stand-in
 * in stubs/ could not answer.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes under com.talvora are loaded by the JVM's class loader, so their native methods
		// stay real.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.talvora")
				.build();
	}
}
