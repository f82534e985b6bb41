package gov.zenleza.jpdem;

import javax.swing.JFileChooser;

public class JFileChooserWithLnkSupression extends JFileChooser {
	private static final long serialVersionUID = 1L;
}
