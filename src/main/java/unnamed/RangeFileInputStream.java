package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class RangeFileInputStream extends FileInputStream {// 范围文件的输入流

    final RangeFileHandler owner;
    final long length;

    RangeFileInputStream(RangeFileHandler handler, File file, long length) throws FileNotFoundException {
        super(file);
        this.owner = handler;
        this.length = length;
    }

    @Override
    public int available() {
        return (int) length;
    }
}
