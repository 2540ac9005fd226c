package device;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's camera, a device that isn't here: a frame is the grey (luminance) picture held in the
 * binary PGM file (P5, 8 bits) named by the system property tourist.camera; with no such file there is no frame.
 */
public class CameraFrames {

    public final int width;
    public final int height;
    public final byte[] luminance;

    private CameraFrames(int width, int height, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    /** The camera's current frame, or null. */
    public static CameraFrames grab() {
        String file = System.getProperty("tourist.camera");
        if (file == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            String[] header = new String[4];
            for (int i = 0; i < 4; i++) {
                StringBuilder word = new StringBuilder();
                for (int c = in.read(); !Character.isWhitespace(c) || word.length() == 0; c = in.read()) {
                    if (c < 0) {
                        return null;
                    }
                    if (!Character.isWhitespace(c)) {
                        word.append((char) c);
                    }
                }
                header[i] = word.toString();
            }
            int width = Integer.parseInt(header[1]);
            int height = Integer.parseInt(header[2]);
            byte[] luminance = new byte[width * height];
            in.readFully(luminance);
            return "P5".equals(header[0]) ? new CameraFrames(width, height, luminance) : null;
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
