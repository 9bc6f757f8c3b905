/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.Object3D, which no registry serves;
 * renders nothing. Keeps the user ID; duplicate() copies the object (subclasses copy their own
 * parts); animate() is a no-op because the stand-in keeps no keyframes.
 */
package javax.microedition.m3g;

public abstract class Object3D implements Cloneable {
    int userID;

    public int getUserID() {
        return userID;
    }

    /** This object if it has the ID; Group also searches its subtree. */
    public Object3D find(int userID) {
        // M3G also searches referenced objects such as appearances; this does not.
        return this.userID == userID ? this : null;
    }

    public Object3D duplicate() {
        try {
            return (Object3D) clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Nothing is animated, so the state is valid forever. */
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }
}
