/*
 * Reads the index of earlier generated model documentation once, on the first call of any getter.
 * It sorts the index entries by kind into three maps, each from qualified name to page.
 */
package mc.docgen.links;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mc.docgen.helpers.UriHelper;

/**
 * Resolves qualified names to the pages of model documentation generated
 * earlier, by its index: one entry a line,
 * <code>package|unit|leaf &lt;qualified name&gt; &lt;page&gt;</code>.
 */
public class ModelDocLinkResolver {

	public static final String			INDEX	= "links.txt";

	protected URI						local;
	protected HashMap<String, String>	packages;
	protected HashMap<String, String>	units;
	protected HashMap<String, String>	leafs;

	public ModelDocLinkResolver(URI location) {
		local = location;
	}

	public Map<String, String> getPackages() {
		readIndex();
		return packages;
	}

	public Map<String, String> getUnits() {
		readIndex();
		return units;
	}

	public Map<String, String> getLeafs() {
		readIndex();
		return leafs;
	}

	protected void readIndex() {
		// The packages map doubles as the loaded flag, so the index is never read twice. After a
		// missing index or a read error, the maps stay empty or hold only what was read before the
		// error.
		if (packages != null)
			return;
		packages = new HashMap<String, String>();
		units = new HashMap<String, String>();
		leafs = new HashMap<String, String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(UriHelper.relURL(local, INDEX).openStream(),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Splits on runs of whitespace, so a line such as "unit a.B b.html" gives three
				// parts; lines of any other length or of an unknown kind are skipped.
				String[] entry = line.trim().split("\\s+");
				if (entry.length != 3)
					continue;
				if (entry[0].equals("package")) {
					packages.put(entry[1], entry[2]);
				} else if (entry[0].equals("unit")) {
					units.put(entry[1], entry[2]);
				} else if (entry[0].equals("leaf")) {
					leafs.put(entry[1], entry[2]);
				}
			}
		} catch (IOException e) {
			// no index
		}
	}

}
