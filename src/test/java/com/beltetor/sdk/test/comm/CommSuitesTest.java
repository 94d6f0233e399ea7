package com.beltetor.sdk.test.comm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each test of the JUnit 3 comm suites inside Robolectric, the Android host here, handing it
 * the application context as Android's test runner does; a failing JUnit 3 test fails here.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CommSuitesTest {
	private static final Class<?>[] SUITES = { TestCommContext.class, TestTransactionService.class };

	@Parameters(name = "{0}")
	public static Collection<Object[]> tests() {
		List<Object[]> tests = new ArrayList<Object[]>();
		for (Class<?> suite : SUITES) {
			for (Enumeration<Test> e = new TestSuite(suite).tests(); e.hasMoreElements();) {
				tests.add(new Object[] { suite.getSimpleName() + "." + ((TestCase) e.nextElement()).getName() });
			}
		}
		return tests;
	}

	private final String name;

	public CommSuitesTest(String name) {
		this.name = name;
	}

	@org.junit.Test
	public void run() throws Throwable {
		String[] parts = name.split("\\.");
		Class<?> suite = Class.forName(getClass().getPackage().getName() + "." + parts[0]);
		AsyncTestBase test = (AsyncTestBase) TestSuite.createTest(suite, parts[1]);
		test.setContext(RuntimeEnvironment.getApplication());
		test.runBare();
	}
}
