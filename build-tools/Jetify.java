// Build step: rewrites an AAR built on the old support library to AndroidX with the
// jetifier processor (run as a source-file program: java -cp <jetifier jars> Jetify.java in out).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        if (out.isFile() && out.lastModified() >= in.lastModified()) {
            return;
        }
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(in, out)), true, false);
    }
}
