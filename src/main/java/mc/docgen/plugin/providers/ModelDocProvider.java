/*
 * Reads documentation descriptions from generated HTML pages stored in a folder or a jar. A
 * qualified name is looked up in the inherited package, unit and leaf maps to find its page. The
 * page is read once, and each block between BEGIN DESCRIPTION and END DESCRIPTION comment markers
 * is stored as plain text under the name in the marker. Parsed pages are cached by file name, so
 * later lookups on the same page don't read it again.
 */
package mc.docgen.plugin.providers;

import interfaces2.ISTEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.MCG;
import mc.docgen.helpers.UriHelper;
import mc.docgen.links.ModelDocLinkResolver;

import org.jsoup.Jsoup;

public class ModelDocProvider extends ModelDocLinkResolver implements IDocumentationProvider {

	public static final String	DEFAULT_JAR_LOCATION	= "/doc/";

	public ModelDocProvider(URI loc) {
		super(loc);
	}

	public ModelDocProvider(String loc) {
		this(strToURI(loc));
	}

	/**
	 * Text after a '!' names the folder inside a jar and gets a leading and trailing '/'. For
	 * example, "lib/x.jar!doc/model" becomes "jar:" plus the file URI of lib/x.jar, then
	 * "!/doc/model/". Without a '!', jars use "/doc/".
	 */
	protected static URI strToURI(String loc) {
		int pos = loc.indexOf('!');
		String jarlocation = DEFAULT_JAR_LOCATION;
		if (pos >= 0) {
			jarlocation = loc.substring(pos + 1);
			loc = loc.substring(0, pos);

			if (!jarlocation.startsWith("/")) {
				jarlocation = "/" + jarlocation;
			}
			if (!jarlocation.endsWith("/")) {
				jarlocation = jarlocation + "/";
			}
		}

		URI fileuri = new File(loc).toURI();
		// Paths not ending in ".jar", in any letter case, become a plain file URI, and any inner
		// folder is ignored.
		if (loc.toLowerCase().endsWith(".jar")) {
			// special URI for locations in jar files
			try {
				URI jaruri = new URI("jar:" + fileuri.toString() + "!" + jarlocation);
				System.out.println(jaruri);
				return jaruri;
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return fileuri;
			}
		} else
			return fileuri;
	}

	@Override
	public String getDocumentation(String languageType, Object ref) {
		String doc = null;
		if (ref instanceof String) {
			doc = getModelDoc((String) ref);
		} else if (ref instanceof ISTEntry) {
			ISTEntry e = (ISTEntry) ref;
			doc = getModelDoc(e.getName());
		}
		return doc;
	}

	public String getModelDoc(String qualifiedname) {
		String ref = getPackages().get(qualifiedname);
		if (ref != null) {
			return getContent(ref, qualifiedname);
		}
		ref = getUnits().get(qualifiedname);
		if (ref != null) {
			return getContent(ref, qualifiedname);
		}
		ref = getLeafs().get(qualifiedname);
		if (ref != null) {
			// Leaf references may carry an anchor after '#'. Only the page part is used to load
			// the file, and a '#' at index 0 is left in place.
			int sharp = ref.indexOf('#');
			if (sharp > 0) {
				ref = ref.substring(0, sharp);
			}
			return getContent(ref, qualifiedname);
		}
		return null;
	}

	protected Pattern						begin_pattern	= Pattern
																	.compile("<!--\\s*BEGIN DESCRIPTION:\\s*(.+)\\s*-->");
	protected Pattern						end_pattern		= Pattern
																	.compile("<!--\\s*END DESCRIPTION:\\s*(.+)\\s*-->");

	protected HashMap<String, HashMap<String, String>>	content			= new HashMap<String, HashMap<String, String>>();

	/**
	 * Whatever was collected before a read error is still cached under the file name, so that page
	 * is not read again.
	 */
	protected Map<String, String> getPageContent(String filename) {
		HashMap<String, String> ret = content.get(filename);
		if (ret != null) {
			return ret;
		}
		ret = new HashMap<String, String>();

		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(UriHelper.relURL(local, filename).openStream()));
			String line;
			String currentQualifier = null;
			StringBuilder content = null;
			while ((line = in.readLine()) != null) {
				Matcher m = begin_pattern.matcher(line);
				if (m.matches() && m.groupCount() >= 1) {
					String qn = m.group(1);
					if (qn != null) {
						qn = qn.trim();
						// A BEGIN marker seen while another block is open only adds a warning. The
						// new name is dropped, and the following lines keep going into the open
						// block.
						if (currentQualifier == null) {
							currentQualifier = qn;
							content = new StringBuilder();
						} else {
							MCG.addWarning("Parsing: " + filename + " - " + qn + " was not closed!");
						}
					}
					continue;
				}

				m = end_pattern.matcher(line);
				if (m.matches() && m.groupCount() >= 1) {
					String qn = m.group(1);
					if (qn != null) {
						qn = qn.trim();
						if (currentQualifier != null && currentQualifier.equals(qn)) {
							// finished description
						} else {
							MCG.addWarning("Parsing: " + filename + " - " + qn + " was not closed!");
						}
						// An END marker with a different name still closes the open block and
						// stores it under its BEGIN name. An END marker with no block open only
						// adds a warning.
						if (currentQualifier != null) {
							ret.put(currentQualifier, content.toString());
						}
						// reset
						currentQualifier = null;
						content = null;
					}
					continue;
				}
				if (currentQualifier != null) {
					String trimmed = line.trim();
					if (!trimmed.isEmpty()) {
						// Each non-blank line is run through Jsoup to strip markup and decode
						// entities. If any text remains, it is kept with a trailing newline.
						String escaped = Jsoup.parse(trimmed).text();
						if (!escaped.isEmpty()) {
							content.append(escaped);
							content.append("\n");
						}
					}

				}
			}

			in.close();
		} catch (IllegalArgumentException e) {
			MCG.addError(e);
		} catch (IOException e) {

		}

		this.content.put(filename, ret);
		return ret;
	}

	protected String getContent(String filename, String qn) {
		Map<String, String> hm = getPageContent(filename);
		if (hm == null) {
			return null;
		}
		return hm.get(qn);
	}

}
