/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Loader, which no registry serves;
 * renders nothing. load(name) reads a class path resource (e.g. "/res2_Ring01.m3g"):
 *
 * - PNG data (it starts with byte 0x89) gives one Image2D, decoded with lcdui; RGBA (100) when the
 *   PNG colour type carries alpha, else RGB (99).
 * - Anything else is the project's placeholder .m3g format, plain ASCII text, one node a line:
 *
 *       <indent><Type> <userID>
 *
 *   Type is World, Group or Mesh. The indent is two spaces a level: a line is a child of the
 *   nearest World or Group line above it with one level less, children kept in file order. Lines
 *   without indent are the roots, returned in file order. A Mesh gets one Appearance (no material,
 *   compositing or polygon mode) whose texture unit 0 holds a Texture2D over a blank 1x1 RGB
 *   Image2D. Empty lines and lines starting with '#' are skipped. Example:
 *
 *       World 0
 *         Group 0
 *           Mesh 0
 */
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Loader {
    private Loader() {
    }

    public static Object3D[] load(String name) throws IOException {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException("no resource " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        byte[] data = out.toByteArray();

        if (data.length > 25 && data[0] == (byte) 0x89) {
            Image image = Image.createImage(data, 0, data.length);
            return new Object3D[] { new Image2D((data[25] & 4) != 0 ? 100 : 99, image) };
        }

        Vector roots = new Vector();
        Vector path = new Vector();
        int start = 0;
        String text = new String(data, "ISO-8859-1");
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            String line = text.substring(start, end);
            start = end + 1;
            String item = line.trim();
            if (item.length() == 0 || item.charAt(0) == '#')
                continue;

            // No space or a bad ID throws a runtime exception, not the IOException M3G's Loader
            // uses.
            int space = item.indexOf(' ');
            String type = item.substring(0, space);
            Node node;
            if (type.equals("World")) {
                node = new World();
            } else if (type.equals("Group")) {
                node = new Group();
            } else if (type.equals("Mesh")) {
                Appearance appearance = new Appearance();
                appearance.setTexture(0, new Texture2D(new Image2D(99, 1, 1)));
                node = new Mesh(appearance);
            } else {
                throw new IOException(name + ": unknown type " + type);
            }
            node.userID = Integer.parseInt(item.substring(space + 1).trim());

            // Indent is columns over two; a skipped level or Mesh parent throws a runtime
            // exception.
            int depth = line.indexOf(item.charAt(0)) / 2;
            path.setSize(depth);
            if (depth == 0)
                roots.addElement(node);
            else
                ((Group) path.elementAt(depth - 1)).addChild(node);
            path.addElement(node);
        }
        Object3D[] objects = new Object3D[roots.size()];
        roots.copyInto(objects);
        return objects;
    }
}
