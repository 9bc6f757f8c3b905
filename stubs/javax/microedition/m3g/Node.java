/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Node, which no registry serves;
 * renders nothing. Keeps the parent and the rendering-enable flag; a duplicate has no parent.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public Object3D duplicate() {
        Node copy = (Node) super.duplicate();
        copy.parent = null;
        return copy;
    }
}
