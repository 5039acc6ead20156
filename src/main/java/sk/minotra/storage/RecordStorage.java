/*
 * Saves and loads one Persistable through the first record of a named RMS record store. reset must
 * run first to create the store with the serializer's defaults, because save and load open the
 * store without creating it. Every RMS error is swallowed: save then does nothing, load returns
 * false and reset leaves whatever it managed to write.
 */
package sk.minotra.storage;

import drm.FASTTrigger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStorage {

	private String name;
	private Persistable serializer;
	private int recordId = -1;

	public RecordStorage(String name, Persistable data) {
		this.name=name;
		this.serializer=data;
	}

	public final void save() {
		javax.microedition.rms.RecordStore rs=null;
		try
		{
			FASTTrigger.triggerCheck(name);
			rs = javax.microedition.rms.RecordStore.openRecordStore(name,false);
			// The store holds a single record, so the first enumerated id is the one to overwrite.
			recordId = rs.enumerateRecords( null, null, false).nextRecordId();
			ByteArrayOutputStream bas=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bas);
			serializer.write(dos);
			rs.setRecord(recordId,bas.toByteArray(),0,bas.toByteArray().length);
			rs.closeRecordStore();
		}
		catch(Exception e){
		}
		finally{
			// Closes again after the normal close; the exception this raises, or a null store when
			// opening failed, is ignored.
			try{rs.closeRecordStore();}catch(Throwable e){}
		}
	}

	public final boolean load() {
		javax.microedition.rms.RecordStore rs=null;
		try
		{
			FASTTrigger.triggerCheck(name);
			rs = javax.microedition.rms.RecordStore.openRecordStore(name,false);
			recordId = rs.enumerateRecords( null, null, false).nextRecordId();
			byte[] data = rs.getRecord(recordId);
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
			serializer.read(dis);
			rs.closeRecordStore();
			return true;
		}
		catch(Exception e){
		}
		finally{
			try{rs.closeRecordStore();}catch(Throwable e){}
		}
		return false;
	}

	public final void reset() {
		try{
			FASTTrigger.triggerCheck(name);
			// Deleting first makes the reopened store empty, so the defaults get written; if
			// deletion fails and a record remains, that record is kept.
			javax.microedition.rms.RecordStore.deleteRecordStore(name);
		}
		catch(Exception e){}
		javax.microedition.rms.RecordStore rs=null;
		try
		{
			FASTTrigger.triggerCheck(name);
			rs = javax.microedition.rms.RecordStore.openRecordStore(name,true);
			if(rs.getNumRecords() == 0)
			{
				ByteArrayOutputStream bas=new ByteArrayOutputStream();
				DataOutputStream dos=new DataOutputStream(bas);
				serializer.writeDefaults(dos);
				recordId = rs.addRecord(bas.toByteArray(),0,bas.toByteArray().length);
			}
			rs.closeRecordStore();
		}
		catch(Exception e){
		}
		finally{
			try{rs.closeRecordStore();}catch(Throwable e){}
		}
	}

	public final boolean delete() {
		// A missing store counts as deleted; any other RMS failure returns false.
		try{
			FASTTrigger.triggerCheck(name);
			javax.microedition.rms.RecordStore.deleteRecordStore(name);
		}
		catch(RecordStoreNotFoundException e) {
		}
		catch(RecordStoreException e){
			return false;
		}
		return true;
	}

	public final boolean exists() {
		javax.microedition.rms.RecordStore rs = null;
		try{
			FASTTrigger.triggerCheck(name);
			rs=javax.microedition.rms.RecordStore.openRecordStore(name, false);
		}
		catch(RecordStoreNotFoundException e)
		{
			return false;
		}
		catch(Exception e)
		{
			// Any open failure other than a missing store still reports the store as existing.
			return true;
		}
		finally{
			try{rs.closeRecordStore();}catch(Throwable e){}
		}
		return true;
	}
}
