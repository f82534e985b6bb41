package gov.zenleza.jpdem;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A JFileChooser that does not follow Windows .lnk shortcuts: it bypasses the shell folder
 * view and treats .lnk files as plain files.
 */
public class JFileChooserWithLnkSupression extends JFileChooser {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a chooser opened at the user's default folder.
	 */
	public JFileChooserWithLnkSupression() {
		putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
	}

	/**
	 * @return false for a .lnk file, else as JFileChooser decides.
	 */
	@Override
	public boolean isTraversable(File f) {
		if (f != null && f.getName().toLowerCase().endsWith(".lnk"))
			return false;
		return super.isTraversable(f);
	}
}
