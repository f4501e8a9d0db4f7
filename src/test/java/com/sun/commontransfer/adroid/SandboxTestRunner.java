/*
 * Robolectric runner that copies the default instrumentation configuration and widens
 * shouldAcquire. This lets classes under com.sun.commontransfer. load in the sandbox, and every
 * test class here runs with it.
 */
package com.sun.commontransfer.adroid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads classes under com.sun. into its sandbox, so the library would see the
 * plain android.util.Log. This runner lets the sandbox load the library's classes too.
 */
public final class SandboxTestRunner extends RobolectricTestRunner {

	public SandboxTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// The Builder's fields go back to the constructor in the same order, so only shouldAcquire
		// differs from the default configuration.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith("com.sun.commontransfer.") || super.shouldAcquire(name);
			}
		};
	}
}
