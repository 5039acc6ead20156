/*
 * Looks up strings by integer id in a resource of UTF key/value pairs, caching each value found
 * under the id's decimal text.
 */
package sk.minotra.strings;

import drm.FASTTrigger;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class StringTable {

	private String resourcePath;
	private Hashtable cache=null;
	private MIDlet midlet;

	public StringTable(MIDlet midlet, String resourcePath) {
		this.resourcePath=resourcePath;
		this.midlet=midlet;
		cache=new Hashtable();
	}

	public final String getString(int index) {
		String key=String.valueOf(index);
		if(cache.containsKey(key))
			return (String)cache.get(key);
		String result=loadString(key);
		// Misses are not cached, so a missing id rescans the resource on every call.
		if(result!=null)
			cache.put(key, result);
		return result;
	}

	private String loadString(String id) {
		InputStream in=null;
		try {
			FASTTrigger.triggerCheck(resourcePath);
			in=midlet.getClass().getResourceAsStream(resourcePath);
			DataInputStream dis=new DataInputStream(in);
			// the resource holds a count followed by key/value pairs
			for(int count=dis.readInt();count>0;count--){
				String key=dis.readUTF();
				String value=dis.readUTF();
				// A linear scan in which the first matching key wins and its value is trimmed; any
				// read failure returns null.
				if(key.equals(id))
					return value.trim();
			}
		}
		catch (Throwable e) {
			return null;
		}
		finally{
			if(in!=null)try{in.close();}catch(Exception e){}
		}
		return null;
	}
}
