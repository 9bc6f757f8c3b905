/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Group, which no registry serves;
 * renders nothing. Keeps its children in order; find() searches the subtree depth first, and
 * duplicate() copies the whole subtree (components such as appearances stay shared, as in M3G).
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private Vector children = new Vector();

    public void addChild(Node child) {
        // A child that has a parent ends up in both groups; M3G throws instead.
        child.parent = this;
        children.addElement(child);
    }

    public void removeChild(Node child) {
        if (children.removeElement(child))
            child.parent = null;
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++)
            found = getChild(i).find(userID);
        return found;
    }

    public Object3D duplicate() {
        Group copy = (Group) super.duplicate();
        copy.children = new Vector();
        for (int i = 0; i < children.size(); i++)
            copy.addChild((Node) getChild(i).duplicate());
        return copy;
    }
}
