package mc.docgen.helpers;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class UriHelper {

	/**
	 * @return the URL of relative against base; base may be a
	 *         <code>file:</code> or a <code>jar:file:…!/dir/</code> URI
	 */
	public static URL relURL(URI base, String relative) {
		try {
			return new URL(base.toURL(), relative);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
