// Stand-in for the unity library: opens files.
package unity.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileManager {
    public static BufferedInputStream openInputFile(String name) throws IOException {
        return new BufferedInputStream(new FileInputStream(name));
    }
}
