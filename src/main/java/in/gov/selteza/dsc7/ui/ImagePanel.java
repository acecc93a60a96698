package in.gov.selteza.dsc7.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * ImagePanel class extended by JPanel, Used to create UI image panel.
 * <ul>
 * <li> image - Private Image. </li>
 * <li> serialVersionUID is constant. </li>
 * </ul>
 */
class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private Image image;

	/**
	 * Constructor method of image panel.
	 * @param imageFileName String path of image.
	 */
	public ImagePanel(String imageFileName) {
		// ImageIcon waits for loading, so width and height are known in the next constructor. For
		// an unreadable file both are -1.
		this(new ImageIcon(imageFileName).getImage());
	}

	/**
	 * Constructor method of image panel.
	 * @param image Image object.
	 */
	public ImagePanel(Image image) {
		this.image = image;
		// Preferred, minimum and maximum size are equal, so layouts keep the image size.
		Dimension size = new Dimension(image.getWidth(null), image.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
		setLayout(null);
	}

	/**
	 * paintComponent method draws the image on the jpanel.
	 * @param g Graphics object.
	 */
	@Override
	public void paintComponent(Graphics g) {
		// Drawn unscaled at the top-left corner.
		g.drawImage(image, 0, 0, null);
	}
}
