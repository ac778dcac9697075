/*
 * Part of the backend replacement (see ShopServer): placeholder images, one solid colour per path.
 */
package babygo.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

class Images {

	/** A 60x60 PNG whose colour comes from the path, so that different pictures differ. */
	static byte[] png(String path) throws IOException {
		int[] pixels = new int[60 * 60];
		Arrays.fill(pixels, path.hashCode() & 0x7f7f7f | 0x404040);
		BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 60, 60, pixels, 0, 60);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
