/*
 * A test runner that starts the stub servers once per test class and keeps two packages out of
 * Robolectric's class loader.
 */
package com.welvivia.ly;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Robolectric with the stub servers up; Apache HttpClient and the stubs come from their own jars
 * and classes, not from the sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			StubServer.start();
		} catch (Exception e) {
			// A server that cannot start fails the whole class at once, instead of failing each
			// test later.
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes in these packages are loaded by the parent loader, so they are not instrumented.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").doNotAcquirePackage("stubserver").build();
	}
}
