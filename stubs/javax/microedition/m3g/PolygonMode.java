/*
 * Plain stand-in for JSR-184 (M3G) javax.microedition.m3g.PolygonMode, which no registry serves;
 * renders nothing. Only passed from one Appearance to another.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
}
