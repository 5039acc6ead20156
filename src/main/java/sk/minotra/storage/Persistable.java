package sk.minotra.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The data that a RecordStorage keeps in its first record.
 */
public interface Persistable {
	public void write(DataOutputStream out) throws IOException;
	public void read(DataInputStream in) throws IOException;
	public void writeDefaults(DataOutputStream out) throws IOException;
}
