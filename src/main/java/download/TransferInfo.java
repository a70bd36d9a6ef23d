/*
 * Plain mutable record of a download's target path, whether that path is a directory, the file
 * name, and a size in kilobytes reached through task.options.sizeKb.
 */
package download;

/**
 * State of one download: where it goes, its name and its size.
 */
public final class TransferInfo {
    public String path;
    public boolean pathIsDirectory;
    public String fileName;
    public final Task task = new Task();

    public static final class Task {
        public final Options options = new Options();
    }

    public static final class Options {
        public long sizeKb;
    }
}
