/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Appearance, which no registry serves;
 * renders nothing. Keeps its material, compositing mode, polygon mode and two texture units.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private Material material;
    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    /**
     * Two texture units are fixed here; in M3G their number depends on the device, and an index
     * beyond it throws IndexOutOfBoundsException.
     */
    private Texture2D[] textures = new Texture2D[2];

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
