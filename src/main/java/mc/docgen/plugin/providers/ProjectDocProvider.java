/*
 * Finds documentation for a qualified name by locating the source file that defines it in an
 * Eclipse project. The dot-separated parts of the name are walked through the search folders to
 * pick a file. That file is parsed through a pluggable factory into a DSL root and a DocStructure,
 * and the name is resolved against the structure's root to read the description annotation. Parsed
 * files are cached by workspace path and parsed again only when no root exists yet or their
 * modification stamp grows.
 */
package mc.docgen.plugin.providers;

import interfaces2.ISTEntry;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import mc.DSLRoot;
import mc.DSLTool;
import mc.docgen.links.InternLinkResolver;
import mc.docgen.plugin.EditorDocumentationWorkflow;
import mc.docgen.structure.DocNode;
import mc.docgen.structure.DocStructure;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectDocProvider extends InternLinkResolver implements IDocumentationProvider {

	protected IProject		project;
	protected Collection<String>	searchdirs;
	protected String				extension;
	protected IEntryFactory			factory;

	/**
	 * This factory parses with the DSL tool's main plugin and builds the structure through the
	 * editor documentation workflow.
	 */
	public static class DSLToolEntryFactory implements IEntryFactory {

		protected DSLTool	tool;

		public DSLToolEntryFactory(DSLTool tool) {
			this.tool = tool;
		}

		@Override
		public DSLRoot<?> getRoot(String filename, Reader reader) {
			return tool.mainPlugin(filename, reader);
		}

		@Override
		public DocStructure getStructure(DSLRoot<?> root) {
			return EditorDocumentationWorkflow.getDocStructure(root);
		}

	}

	public void setExtension(String extension) {
		// A dot is added unless the value is empty or already starts with one, so "abc" becomes
		// ".abc". The value must not be null.
		if (!extension.isEmpty() && !extension.startsWith(".")) {
			extension = "." + extension;
		}
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}

	public void setSearchdirs(Collection<String> searchdirs) {
		this.searchdirs = searchdirs;
	}

	public Collection<String> getSearchdirs() {
		return searchdirs;
	}

	public void setFactory(IEntryFactory factory) {
		this.factory = factory;
	}

	public IEntryFactory getFactory() {
		return factory;
	}

	public ProjectDocProvider(IProject project, String ext, IEntryFactory factory) {
		// By default only a project folder named "def" is searched.
		this(project, ext, Collections.singleton("def"), factory);
	}

	public ProjectDocProvider(IProject project, String ext, Collection<String> searchdirs, IEntryFactory factory) {
		this.project = project;
		setExtension(ext);
		setSearchdirs(searchdirs);
		setFactory(factory);
	}

	@Override
	public String getDocumentation(String languageType, Object ref) {
		String doc = null;
		if (ref instanceof String) {
			doc = getProjectDoc((String) ref);
		} else if (ref instanceof ISTEntry) {
			ISTEntry e = (ISTEntry) ref;
			doc = getProjectDoc(e.getName());
		}
		return doc;
	}

	public String getProjectDoc(String qn) {
		IFile f = getUnitFile(qn);
		if (f == null)
			return null;

		SrcFileEntry e = getEntry(f);
		if (e == null) {
			return null;
		}

		DocNode n = resolveToNode(qn, e.getStructure().getRoot());
		if (n == null)
			return null;
		return (String) n.get_Annotation(EditorDocumentationWorkflow.EDITOR_DESCRIPTION);
	}

	/**
	 * For "a.b.C" in folder def, the search checks def/a.ext, then def/a/b.ext, then
	 * def/a/b/C.ext, and goes deeper only while the folders exist. The deepest existing file wins.
	 * A later search folder replaces it only by reaching a strictly greater depth, so on ties the
	 * earlier folder is kept.
	 */
	public IFile getUnitFile(String qn) {
		String[] parts = qn.split("[.]");
		int foundDepth = -1;
		IFile foundFile = null;
		for (String sd : searchdirs) {
			IFolder fld = project.getFolder(sd);
			if (fld != null && fld.exists()) {
				for (int i = 0; i < parts.length; ++i) {
					String part = parts[i];
					IFile f = fld.getFile(part + extension);
					if (foundDepth < i && f != null && f.exists()) {
						foundDepth = i;
						foundFile = f;
					}
					fld = fld.getFolder(part);
					if (fld == null || !fld.exists())
						break;
				}
			}
		}
		return foundFile;
	}

	protected static String getStringForHashMap(IFile f) {
		return f.getFullPath().toString();
	}

	protected HashMap<String, SrcFileEntry>	cachedfiles	= new HashMap<String, SrcFileEntry>();

	/**
	 * A new entry is parsed when it is created and is cached even if parsing fails. An existing
	 * entry is refreshed before the validity check. Null is returned until both the root and the
	 * structure exist.
	 */
	protected SrcFileEntry getEntry(IFile file) {
		String fn = getStringForHashMap(file);
		SrcFileEntry ret = cachedfiles.get(fn);
		if (ret == null) {
			ret = new SrcFileEntry(file);
			cachedfiles.put(fn, ret);
		} else {
			ret.update(file);
		}

		if (ret != null && ret.isValid()) {
			return ret;
		}
		return null;
	}

	protected class SrcFileEntry {
		protected IFile					file;
		protected long					lastTimestamp;
		protected DocStructure			struct;
		protected DSLRoot<?>							dslroot;


		@Override
		public String toString() {
			return getStringForHashMap(file);
		}

		public boolean isValid() {
			return dslroot != null && struct!=null;
		}

		long getLastTimestamp() {
			return lastTimestamp;
		}
		

		public IFile getFile() {
			return file;
		}

		public DocStructure getStructure() {
			return struct;
		}
		
		public DSLRoot<?> getDSLRoot() {
			return dslroot;
		}

		public SrcFileEntry(IFile file) {
			this.file = file;
			lastTimestamp = file.getModificationStamp();
			struct = null;
			dslroot = null;
			// A file reporting NULL_STAMP is not parsed here. Later calls to update retry while no
			// root exists.
			if (lastTimestamp != IFile.NULL_STAMP) {
				forceReload();
			}
		}

		public void update(IFile f) {
			// The file is parsed again when no root has been built yet, or when it has a real
			// stamp newer than the stored one; the && binds tighter than the ||.
			if (this.dslroot == null
					|| f.getModificationStamp() != IFile.NULL_STAMP && this.lastTimestamp < f.getModificationStamp()) {
				this.file = f;
				this.lastTimestamp = f.getModificationStamp();
				forceReload();
			}

		}

		protected void forceReload() {
			Reader reader = null;

			String charset = null;
			try {
				charset = file.getCharset();
			} catch (CoreException e) {
				// ignore
			}
			try {
				if (charset != null) {
					try {
						reader = new InputStreamReader(file.getContents(), charset);
					} catch (UnsupportedEncodingException e) {
						// should probably never happen
					}
				}
				if (reader == null) {
					reader = new InputStreamReader(file.getContents());
				}
			} catch (CoreException e) {
				// no valid reader
			}
			// If the contents cannot be opened, the previous root and structure are kept.
			if (reader == null) {
				return;
			}
			DSLRoot<?> newroot = factory.getRoot(file.getFullPath().toString(), reader);
			// A failed parse keeps the previous root, and the structure is then built from
			// whichever root is current.
			if (newroot != null) {
				this.dslroot = newroot;
			}

			DocStructure newstruct = factory.getStructure(dslroot);
			if (newstruct != null)
				this.struct = newstruct;
		}
	}

	/**
	 * Separates parsing and structure building from file lookup and caching.
	 */
	public static interface IEntryFactory {
		public DSLRoot<?> getRoot(String filename, Reader reader);

		public DocStructure getStructure(DSLRoot<?> root);
	}
}
