// Stand-in for ftp4j's FTPFile: name, size and type of one listing entry.
package it.sauronsoftware.ftp4j;

public class FTPFile {
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;
	public static final int TYPE_LINK = 2;

	/**
	 * Holds only the name, size and type, while ftp4j's FTPFile also has a modified date and a
	 * link target.
	 */
	private final String name;
	private final long size;
	private final int type;

	public FTPFile(String name, long size, int type) {
		this.name = name;
		this.size = size;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public int getType() {
		return type;
	}
}
