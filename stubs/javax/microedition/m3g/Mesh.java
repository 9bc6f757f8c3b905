/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Mesh, which no registry serves;
 * renders nothing. Keeps one appearance per submesh and no geometry; only Loader makes meshes.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance[] appearances;

    Mesh(Appearance appearance) {
        appearances = new Appearance[] { appearance };
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public Object3D duplicate() {
        Mesh copy = (Mesh) super.duplicate();
        copy.appearances = (Appearance[]) appearances.clone();
        return copy;
    }
}
