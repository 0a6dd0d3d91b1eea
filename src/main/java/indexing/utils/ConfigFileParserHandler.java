/*
 * Handles SAX events to gather the text of elements whose names match a given property list,
 * ignoring case. It stores each value under the property string exactly as passed in. startElement
 * raises a flag for a matching name, characters writes text for every raised flag, and endElement
 * clears all flags.
 */
package indexing.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigFileParserHandler extends DefaultHandler {
	private String[] properties;
	
	/**
	 * ok[i] is true while the element named properties[i] is open and no end tag has been seen
	 * since.
	 */
	private boolean[] ok;//i<->properties[i]<->ok[i]

	private Map configMap = new HashMap();
	
	/**
	 * Compares ignoring case. It returns the first matching index, or -1 when nothing matches.
	 */
	public int getId(String property){
		for(int i=0;i<properties.length;i++){			
			if(properties[i].toUpperCase().equals(property.toUpperCase()))
				return i;
		}
		return -1;
	}
	
	public ConfigFileParserHandler(String[] properties){
		this.properties = properties;
		ok = new boolean[properties.length];
	}
	
	/**
	 * Each call overwrites the stored value with this chunk alone. Chunks are not appended to one
	 * another.
	 */
	public void characters(char[] ch, int start, int length){
		String s = new String(ch,start,length);
		for(int i=0;i<ok.length;i++){
			if(ok[i])
				configMap.put(properties[i], s);				
		}			
	}
	
	public void startElement(String uri, String localName,
			String qName, Attributes attributes){
		String s = qName.toUpperCase();
		if(getId(s)!=-1) ok[this.getId(s)] = true;						
	}
	
	public void endElement(String uri, String localName, String qName){
		// Every end tag clears all flags, not only the closing element's. So a parent's text after
		// a nested child closes is not recorded.
		ok = new boolean[this.properties.length];
	}
	
	public Map getConfigMap(){
		return configMap;
	}
	
	/**
	 * Parses minervaconfig.xml from the working directory, with external entities and DTD loading
	 * turned off. It then prints the value found for the property "pull".
	 */
	public static void main(String[] argv){
		try{
			SAXParserFactory fac = SAXParserFactory.newInstance();
			// do not resolve external entities
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = fac.newSAXParser();
			ConfigFileParserHandler handler = new ConfigFileParserHandler(new String[]{"pull"});
			parser.parse(new File("minervaconfig.xml"), handler);
			Map map = handler.getConfigMap();
			System.out.println(""+map.get("pull"));
			System.out.println("" + "pull");
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
