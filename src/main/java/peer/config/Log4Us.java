/*
 * Wraps the log4j root logger: on class load it attaches a console appender writing to standard
 * output with a simple layout and sets level DEBUG, and the static methods forward messages to
 * that logger.
 */
package peer.config;

import java.io.OutputStreamWriter;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class Log4Us {
	public static final String consoleAppender = "ConsoleAppender";
	public static final String fileAppender = "FileAppender";

	static Logger logger;
	static {
		ConsoleAppender a = new ConsoleAppender();
		a.setName(consoleAppender);
		a.setWriter(new OutputStreamWriter(System.out));
		a.setLayout(new SimpleLayout());
		logger = Logger.getRootLogger();
		logger.addAppender(a);
		logger.setLevel(Level.DEBUG);
	}

	public static void info(String s) {
		logger.info(s);
	}

	public static void warn(String s) {
		logger.warn(s);
	}

	public static void warn(Exception e) {
		logger.warn(e);
	}

	public static void fatal(String s) {
		logger.fatal(s);
	}

	public static void fatal(Exception e) {
		logger.fatal(e);
	}

	public static void debug(String s) {
		logger.debug(s);
	}

	public static void setLogLevel(Level l) {
		logger.setLevel(l);
	}

	/**
	 * Replaces rather than adds: the console appender attached at class load is removed too.
	 */
	public static void addAppender(Appender a) {
		logger.removeAllAppenders();
		logger.addAppender(a);
	}
}
