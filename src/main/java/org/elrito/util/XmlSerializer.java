package org.elrito.util;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.elrito.JMVisionApp;

/**
 * Class to serialize or deserialize an object with XStream
 */
public class XmlSerializer {

	private static final Logger LOGGER = Logger.getLogger(XmlSerializer.class.getName());
	
	private XmlSerializer() {		
	}
		
	private static XStream getXstream() {
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		// Collections, numbers, strings, files and dates are allowed by the default security;
		// a wider java or javax wildcard would let a file name types that run code when read.
		xstream.allowTypesByWildcard(new String[] {
			    "org.elrito.**",
			    "java.awt.**",
			    "javax.media.jai.**",
			    "com.sun.media.**"
			});		
		return xstream;
	}
	
	/**
	 * Open an xml file and return an object
	 * @param file		file with xml data
	 * @param toCast	class of the object
	 * @return			object restored from xml or null
	 */
	public static <T> T openObject(File file, Class<T> toCast) {
		T obj = null;
		if (file.exists()) {
			// try-with-resources
			try (BufferedReader stream = new BufferedReader( 
						new InputStreamReader(new GZIPInputStream(new FileInputStream(file))))) {
				XStream xstream = getXstream();
				obj = toCast.cast(xstream.fromXML(stream));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot deserialize "+file.getPath(), e);			
			}
		}
		return obj;
	}
	
	/**
	 * Read xml data from a stream and return an object
	 * @param inputStream	input stream with xml data
	 * @param toCast		class of the object
	 * @return				object restored from xml or null
	 */
	public static <T> T openObject(InputStream inputStream, Class<T> toCast) {
		T obj = null;
		// try-with-resources
			try (BufferedReader stream = new BufferedReader( 
						new InputStreamReader(new GZIPInputStream(inputStream)))) {
				XStream xstream = getXstream();
				obj = toCast.cast(xstream.fromXML(stream));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot deserialize", e);			
			}
		return obj;
	}
	
	/**
	 * Read xml data from a stream and return a List of T
	 * @param inputStream	input stream with xml data
	 * @param toCast		class of the objects in the List
	 * @return				List of objects or null
	 */
	public static <T> List<T> openArrayList(InputStream inputStream, Class<T> toCast) {
		List<T> list = null;
		// try-with-resources
		try (BufferedReader stream = new BufferedReader(
				new InputStreamReader(new GZIPInputStream(inputStream)))) {
			XStream xstream = getXstream();
			@SuppressWarnings("unchecked")
			List<T> l2 = (List<T>) xstream.fromXML(stream);
			list = l2;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot deserialize", e);
		}
		return list;
	}
	
	/**
	 * Open an xml file and return a List of T
	 * @param file		file with xml data
	 * @param toCast	class of the objects in the List
	 * @return			List of objects or null
	 */
	public static <T> List<T> openArrayList(File file, Class<T> toCast) {
		List<T> list = null;
		
		if (file.exists()) {
			// try-with-resources
			try(BufferedReader stream = new BufferedReader(
					new InputStreamReader(new GZIPInputStream(new FileInputStream(file))))) {
				XStream xstream = getXstream();
				@SuppressWarnings("unchecked")
				List<T> l2 = (List<T>) xstream.fromXML(stream);
				list = l2;
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot deserialize "+file.getPath(), e);			
			}
		}
		return list;
	}
	
	/**
	 * Open an xml file and return a List of T included in the file
	 * @param path		path of file with xml data, relative to the application directory
	 * @param toCast	class of the objects in the List
	 * @return			List of objects or null
	 */
	public static <T> List<T> openArrayList(String path, Class<T> toCast) {
		return openArrayList(new File(JMVisionApp.APP_PATH, path), toCast);
	}
	
	/**
	 * Serialize an object in a stream
	 * @param obj			object to serialize
	 * @param outputStream	serialization stream
	 * @return				boolean, true = successful, false = error
	 */
	public static boolean saveObject(Object obj, OutputStream outputStream) {
		// try-with-resources
		try(BufferedWriter stream = new BufferedWriter(
				new OutputStreamWriter(new GZIPOutputStream(outputStream)))) {
			XStream xstream = getXstream();
			xstream.toXML(obj, stream);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot serialize the list", e);
		}		
		return false;
	}
	
	/**
	 * Serialize an object in a file
	 * @param obj	object to serialize
	 * @param file	serialization file
	 * @return		boolean, true = successful, false = error
	 */
	public static boolean saveObject(Object obj, File file) {
		// try-with-resources
		try(BufferedWriter stream = new BufferedWriter(
				new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file))))) {
			XStream xstream = getXstream();
			xstream.toXML(obj, stream);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot serialize " + file.getPath(), e);			
		}
		return false;
	}
	
	/**
	 * Serialize an object in a file
	 * @param obj 	serialized object
	 * @param path 	path of the file containing the serialized object, relative to the application directory
	 * @return 		boolean, true = successful, false = error
	 */
	public static boolean saveObject(Object obj, String path) {
		return saveObject(obj, new File(JMVisionApp.APP_PATH, path));
	}
}
