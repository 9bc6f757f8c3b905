package javax.microedition.m3g;
public class Loader { public static Object3D[] load(String name) throws java.io.IOException { return null; } }
