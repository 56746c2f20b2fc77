/*
 * Sends each message for one class to logcat and, when its level reaches a static threshold shared
 * by all loggers, into the current run's results. The log method formats the text and writes it to
 * logcat under a tag built from the package name and class name. It then appends a timestamped
 * line to the current TestResult if the logged class is a Test, appends the bare text to the
 * TestResultContainer otherwise, or prints the message to standard output when the level is below
 * the threshold. Exceptions inside either step are caught and reported, so one failing step does
 * not stop the other. Exceptions are logged as their stack-trace text.
 */
package com.raltevex.prodiagnosticscore.framework.log;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.result.TestResultContainer;
import com.raltevex.prodiagnosticscore.framework.result.TestSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger
{
	/**
	 * Maps each level to an android.util.Log priority and a label. RESULT shares INFO's priority,
	 * and ALL uses 0, which is below every Android priority, so a threshold of ALL lets every
	 * level through.
	 */
	public enum Level
	{
		ASSERT(android.util.Log.ASSERT, "ASSERT"),
		DEBUG(android.util.Log.DEBUG,   "DEBUG"),
		ERROR(android.util.Log.ERROR,   "ERROR"),
		INFO(android.util.Log.INFO,     "INFO"),
		VERBOSE(android.util.Log.VERBOSE, "VERBOSE"),
		WARN(android.util.Log.WARN,     "WARN"),
		RESULT(android.util.Log.INFO,  "RESULT"),
		ALL(0,			  "ALL");
		
		private int value;
		private String label;
		
		private Level(int value, String label)
		{
			this.value = value;
			this.label = label;
		}
		
		public int getValue()
		{
			return value;
		}
		
		public String getName()
		{
			return label;
		}
	}
	
	/**
	 * This threshold is static, so every Logger shares it. It is compared by getValue: with WARN
	 * set, ERROR (6 >= 5) reaches the results, while INFO (4 < 5) is only printed.
	 */
	private static Level logLevel = Level.ALL;
	private Class<?> loggedClass;
	/**
	 * Gives the prefix of result lines as a local date-time with milliseconds and a numeric zone
	 * offset.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	public Logger(Class<?> loggedClass)
	{
		this.loggedClass = loggedClass;
	}
	
	/**
	 * Logs the full stack-trace text of e at the given level.
	 */
	public void log(Level level, Exception e)
	{
		String message = printStackTrace(e);
		log(level, message);
	}

	/**
	 * Logs a message. When args are given, the message is formatted with
	 * {@link String#format(String, Object...)}; otherwise it is logged as it is.
	 * Messages below the current log level are printed unformatted to standard output.
	 */
	public void log(Level level, String message, Object... args)
	{
		// With no args the text is kept verbatim, so a literal % in it is never read as a format
		// specifier.
		String formattedMessage = message;
		if (args.length > 0)
		{
			formattedMessage = String.format(message, args);
		}

		try
		{
			// The logcat write has its own try block so that a failure here still lets the result
			// step run.
			logToLogcat(level, formattedMessage);
		}
		catch (Exception e)
		{
			try
			{
				// If android.util.Log itself throws a RuntimeException, the error report falls
				// back to standard output.
				android.util.Log.e(getClass().getSimpleName(), e.getMessage());
			}
			catch (RuntimeException e1)
			{
				System.out.println(getClass().getSimpleName() + " - " + e.getMessage());
			}
		}
		try
		{
			if (level.getValue() >= logLevel.getValue())
			{
				logToTestResult(level, formattedMessage);
			}
			else
			{
				System.out.println(message);
			}
		}
		catch (Exception e)
		{
			try
			{
				android.util.Log.e(getClass().getSimpleName(), e.getMessage());
			}
			catch (RuntimeException e1)
			{
				System.out.println(getClass().getSimpleName() + " - " + e.getMessage());
			}
		}
	}

	/**
	 * The tag is "<package>::<SimpleName>"; for example, class Foo in app com.example gets the tag
	 * "com.example::Foo". The package name is looked up through the application context held by
	 * ProDiagnosticsCore.
	 */
	private void logToLogcat(Level level, String message)
	{
		ProDiagnosticsCore core = ProDiagnosticsCore.getInstance();
		StringBuilder logString = new StringBuilder();
		String packageName = "";
		try
		{
			PackageInfo packageInfo =
					core.getApplicationContext().getPackageManager().getPackageInfo(core.getApplicationContext().getPackageName(), 0);
			packageName = packageInfo.packageName;
		}
		// A missing context or package leaves the package name empty
		catch (PackageManager.NameNotFoundException | NullPointerException e)
		{
			android.util.Log.e(loggedClass.getSimpleName(), e.getMessage());
		}
		logString.append(packageName);
		logString.append("::");
		logString.append(loggedClass.getSimpleName());

		// The priority comes from the level's value, so RESULT messages appear in logcat as INFO.
		android.util.Log.println(level.getValue(), logString.toString(), message);
	}

	/**
	 * Builds "<formatted time>::<SimpleName>:: <text>" and files it with the current run. The same
	 * timestamp value is used for the text prefix and for the stored Log entry.
	 */
	private void logToTestResult(Level level, String message2)
	{ // Check to see if the current class is of Test for the purpose of having some separation.
		Date date = new Date();
		long timestamp = date.getTime();

		StringBuilder message = new StringBuilder();

		message.append(dateFormat.format(new Date(timestamp)));
		message.append("::");
		message.append(loggedClass.getSimpleName());

		// Each surrogate char, high or low, becomes '?', so an emoji stored as two chars turns
		// into "??". The replace call changes every copy of that char but keeps the length, so
		// index i stays in range.
		for (int i = 0; i < message2.length(); i++)
		{ // Strip out characters which would be a part of the surrogate pairs
			char ch = message2.charAt(i);

			if (ch >= '\uD800' && ch <= '\uDFFF')
			{
				message2 = message2.replace(ch, '?');
			}
		}

		message.append(":: ");
		message.append(message2);

		TestRunController runController = ProDiagnosticsCore
				.getInstance().getTestRunController();

		// With no run controller, the message is dropped after the logcat write.
		if (runController == null)
		{
			return;
		}

		TestResultContainer curTestResultContainer = runController.getTestResultContainer();

		// Holds the container's monitor while reading the current session and result and
		// appending, so this is serialized with other code that synchronizes on the same
		// container.
		synchronized (curTestResultContainer)
		{
			// Loggers for Test subclasses store the full prefixed line in the current TestResult.
			// Loggers for any other class store only the surrogate-stripped text in the container.
			if (Test.class.isAssignableFrom(loggedClass))
			{ // Test
				TestSession curTestSession = curTestResultContainer.getCurrentTestSession();

				// If there is no session, or no current result in it, the entry is dropped without
				// notice.
				if (curTestSession == null)
				{
					return;
				}

				TestResult curTestResult = curTestSession.getCurrentTestResult();

				if (curTestResult == null)
				{
					return;
				}

				curTestResult.log(level.getName(), timestamp, message.toString());
			}
			else
			{ // TestResultContainer
				curTestResultContainer.log(level.getName(), timestamp,
						message2);
			}
		}
	}
	
	/**
	 * Captures the stack trace through an in-memory PrintStream. Closing the stream flushes it
	 * before toString, which decodes the bytes with the platform default charset.
	 */
	public static String printStackTrace(Exception e)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		e.printStackTrace(ps);
		ps.close();
		
		String message = baos.toString();

		return message;
	}

	/**
	 * Because the field is static, this changes the threshold for every Logger at once.
	 */
	public static void setLogLevel(Level logLevel)
	{
		Logger.logLevel = logLevel;
	}
}
