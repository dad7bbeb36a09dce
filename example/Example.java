/*
 * Loads the config named by the first argument, prints its three lists, writes it to the second,
 * then passes the third file to the SARIF upload under tool name example.
 */
import cn.galtebex.gaiasec.engine.Config;
import cn.galtebex.gaiasec.engine.PlatformUtil;

import java.io.File;

/** The README's example. Arguments: config file, output file, SARIF file. */
public class Example {
    public static void main(String[] args) throws Exception {
        Config config = Config.readFromFile(args[0]);
        System.out.println(config.classPaths + " " + config.appClassPaths + " " + config.packages);
        config.writeToFile(args[1]);
        PlatformUtil.uploadSarif("example", new File(args[2]));
    }
}
