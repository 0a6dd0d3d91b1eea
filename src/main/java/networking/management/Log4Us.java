/*
 * Wraps the log4j root logger in static methods shared by every caller. The static initializer
 * attaches a console appender that writes simple-layout lines to standard output and sets the
 * level to WARN, so info and debug calls print nothing until setLogLevel lowers the level.
 * addAppender replaces all existing appenders, including that console one.
 */
package networking.management;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

public class Log4Us {

	public final static String consoleAppender = "ConsoleAppender";	
	public final static String fileAppender = "FileAppender";	
	
	static Logger logger ; 

	static{
		ConsoleAppender appender = new ConsoleAppender();
		appender.setName(consoleAppender);
		Writer output =  new OutputStreamWriter(System.out);
		appender.setWriter(output);
		Layout layout = new SimpleLayout();
        appender.setLayout(layout);

        logger = Logger.getRootLogger();
        logger.addAppender(appender);
        
        // The level is set on the root logger, which also affects child loggers that inherit it.
        logger.setLevel(Level.WARN);
	}

	public static void info(String text) {
        logger.info(text);
	}
	
	public static void warn(String text) {
        logger.warn(text);
	}
	
	//TODO maybe more infos should be reported from the exception?
	public static void warn(Exception e) {
        // The exception is passed as the message object, so log4j renders its toString without a
        // stack trace.
        logger.warn(e);
	}

	public static void fatal(String text) {
        logger.fatal(text);
	}	
	
	public static void fatal(Exception e) {
        logger.fatal(e);
	}
	
	public static void debug(String text) {
        logger.debug(text);
	}
	
	public static void setLogLevel(Level level) {
		logger.setLevel(level);
	}
	
	public static void addAppender(Appender a) {
		logger.removeAllAppenders();
		logger.addAppender(a);
	}
}
