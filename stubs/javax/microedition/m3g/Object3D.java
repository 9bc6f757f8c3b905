package javax.microedition.m3g;
public abstract class Object3D {}
