import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Set;

/** Build step: rewrites an old support-library jar (args: in, out) to androidx with Jetifier. */
public class Jetify {
	public static void main(String[] args) {
		Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
				false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
		processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
	}
}
